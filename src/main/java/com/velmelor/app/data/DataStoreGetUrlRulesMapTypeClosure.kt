package com.velmelor.app.data

import com.google.gson.reflect.TypeToken
import com.velmelor.app.data.model.UrlRule

class DataStoreGetUrlRulesMapTypeClosure internal constructor() : TypeToken<Map<String, List<UrlRule>>>()
