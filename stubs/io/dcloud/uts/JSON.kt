/*
 * Stand-in for the uni-app runtime's JSON (the JS JSON object), with org.json doing the text work.
 */
package io.dcloud.uts

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object JSON {
    fun stringify(value: Any?): String = when (val json = toJson(value)) {
        is String -> JSONObject.quote(json)
        else -> json.toString()
    }

    /** Objects become UTSJSONObject, arrays lists; a null text gives null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String?): T? {
        if (text == null) return null
        // JSONTokener accepts text that JS JSON.parse rejects, such as single-quoted strings, and
        // ignores anything after the first value, where JS throws a SyntaxError.
        return fromJson(JSONTokener(text).nextValue()) as T?
    }

    private fun toJson(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean, is JSONObject, is JSONArray -> value
        is UTSJSONObject -> objectOf(value.toMap())
        is Map<*, *> -> objectOf(value.toKotlinMap())
        is kotlin.collections.Map<*, *> -> objectOf(value)
        is Iterable<*> -> JSONArray().also { array -> value.forEach { array.put(toJson(it)) } }
        is Array<*> -> toJson(value.toList())
        is UTSObject -> objectOf(declaredFields(value, UTSObject::class.java))
        else -> value.toString()
    }

    private fun objectOf(map: kotlin.collections.Map<*, *>): JSONObject =
        JSONObject().also { json -> map.forEach { (key, item) -> json.put(key.toString(), toJson(item)) } }

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL, null -> null
        is JSONObject -> UTSJSONObject().also { obj -> value.keys().forEach { obj[it] = fromJson(value.get(it)) } }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        else -> value
    }
}
