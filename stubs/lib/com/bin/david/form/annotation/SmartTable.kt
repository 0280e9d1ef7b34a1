// Stand-in for SmartTable (com.bin.david.form), not served by the registry here: the table title of a row class.
package com.bin.david.form.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartTable(val name: String = "")
