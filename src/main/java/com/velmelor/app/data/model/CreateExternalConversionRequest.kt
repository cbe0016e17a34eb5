/*
 * Groups five required, mutable strings with snake_case names into one request object.
 */
package com.velmelor.app.data.model

data class CreateExternalConversionRequest(var api_token: String,
                                      var aid: String,
                                      var term_id: String,
                                      var uid: String,
                                      var fields: String)
