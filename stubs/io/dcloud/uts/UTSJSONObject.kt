/*
 * Stand-in for the uni-app runtime's UTSJSONObject: a JS object literal. get also finds the
 * properties that a subclass declares.
 */
package io.dcloud.uts

open class UTSJSONObject {
    private val entries = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? {
        if (entries.containsKey(key)) return entries[key]
        return declaredFields(this, UTSJSONObject::class.java)[key]
    }

    operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    fun getString(key: String): String? = get(key) as? String

    fun getJSON(key: String): UTSJSONObject? = get(key) as? UTSJSONObject

    /** Its subclass's own properties, then its entries; an entry wins over a property of the same name, as in get. */
    fun toMap(): kotlin.collections.Map<String, Any?> =
        declaredFields(this, UTSJSONObject::class.java) + entries
}

/** The non-static fields that [instance]'s class and its superclasses below [stop] declare, by name. */
internal fun declaredFields(instance: Any, stop: Class<*>): kotlin.collections.Map<String, Any?> {
    val fields = LinkedHashMap<String, Any?>()
    var type: Class<*>? = instance.javaClass
    while (type != null && type != stop && type != Any::class.java) {
        for (field in type.declaredFields) {
            if (java.lang.reflect.Modifier.isStatic(field.modifiers) || field.isSynthetic || field.name in fields) continue
            field.isAccessible = true
            fields[field.name] = field.get(instance)
        }
        type = type.superclass
    }
    return fields
}
