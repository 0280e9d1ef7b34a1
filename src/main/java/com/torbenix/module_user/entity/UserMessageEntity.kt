/*
 * A list of message items under its own type. Each override only calls the ArrayList version, so
 * it behaves exactly like a plain list.
 */
package com.torbenix.module_user.entity

class UserMessageEntity : ArrayList<UserMessageEntityItem>(){
    override operator fun contains(element : UserMessageEntityItem):Boolean{
        return super.contains(element);
    }
    override val size: Int
        get() = super.size
    override fun indexOf(element : UserMessageEntityItem):Int {
        return super.indexOf(element);
    }
    override fun lastIndexOf(element: UserMessageEntityItem):Int {
        return super.lastIndexOf(element);
    }

    override fun remove(element : UserMessageEntityItem):Boolean {
        return super.remove(element);
    }

    override fun removeAt(index: Int):UserMessageEntityItem {
        return super.removeAt(index);
    }
}
