package com.velmelor.app.data.model

data class Topic(
    var id: Int,
    var name: String,
    var slug: String,
    var wp_id : Int,
    var type: String, // tag or category
    var optIn : Boolean = false
)
{
    companion object {
        fun toTopic(tag: Tag): Topic {
            return Topic(
                tag.id,
                tag.name,
                tag.slug,
                tag.wp_id, // Map wp_id from Tag to Topic
                "tag"
            )
        }

        fun toTopic(category: Category): Topic {
            return Topic(
                category.id,
                category.name,
                category.slug,
                category.wp_id, // Map wp_id from Category to Topic
                "category"
            )
        }
    } // companion object
}
