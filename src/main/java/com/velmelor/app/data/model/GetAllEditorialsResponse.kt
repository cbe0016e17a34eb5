package com.velmelor.app.data.model

import java.util.ArrayList

// Get All Editorials Response
data class GetAllEditorialsResponse(
    val editions: ArrayList<Editorial>
)
