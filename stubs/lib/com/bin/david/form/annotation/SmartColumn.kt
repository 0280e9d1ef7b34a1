// Stand-in for SmartTable (com.bin.david.form), not served by the registry here: a column's position and title.
package com.bin.david.form.annotation

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartColumn(val id: Int = 0, val name: String = "")
