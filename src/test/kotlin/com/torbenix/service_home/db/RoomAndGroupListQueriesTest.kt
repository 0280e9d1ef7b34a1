/*
 * Exercises list queries in two in-memory databases. RoomDao in HomeDatabase is checked for its
 * per-home order, count, update and delete. GroupDao in SceneDatabase is checked for filtering by
 * home and type, its order, keeping a group's device relations and updating an action. Each test
 * builds and closes its own database. The entity Room is imported as HomeRoom so it does not clash
 * with androidx.room.Room.
 */
package com.torbenix.service_home.db

import androidx.room.Room
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import com.torbenix.service_home.db.entity.Room as HomeRoom

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RoomAndGroupListQueriesTest {

    @Test
    fun roomListsFollowTheDragOrderOfOneHome() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), HomeDatabase::class.java)
            .allowMainThreadQueries().build()
        val rooms = db.roomDao()
        // r2 and r3 share sort 0 and are separated by their times, 300 and 200, so r3 comes first;
        // r1 has sort 2.
        rooms.insertRooms(
            HomeRoom("r1", "h1", "卧室", "room_01", 100, 100, 2, 2),
            HomeRoom("r2", "h1", "客厅", "room_02", 300, 300, 0, 1),
            HomeRoom("r3", "h1", "厨房", "room_03", 200, 200, 0, 1),
            HomeRoom("r4", "h2", "书房", "room_04", 50, 50, 0, 0)
        )
        // sort ascending, then the older room first; other homes' rooms stay out
        assertEquals(listOf("r3", "r2", "r1"), rooms.flowRooms("h1").first().map { it.id })
        // r4 belongs to h2 and is not counted.
        assertEquals(3, rooms.getRoomCount("h1"))

        // Setting r1's sort to 0 makes it tie with r3; r1's smaller time (100 against 200) puts it
        // first below.
        rooms.updateRoomWithoutDeal(rooms.getRoomNotFlow("r1")!!.copy(sort = 0))
        rooms.delete(rooms.getRoomNotFlow("r2")!!)
        assertEquals(listOf("r1", "r3"), rooms.getRooms("h1").map { it.id })
        // The flow for a deleted id emits null.
        assertNull(rooms.getRoom("r2").first())
        db.close()
    }

    @Test
    fun groupListsFilterByHomeAndTypeAndKeepTheirRelations() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SceneDatabase::class.java)
            .allowMainThreadQueries().build()
        val groups = db.groupDao()
        groups.insertGroupScene(
            Group("g1", 300, "h1", "灯组B", "light", "02",
                groupDeviceRelation = listOf(GroupDeviceRelationBean("rel1", groupId = "g1", deviceId = "d1"))),
            Group("g2", 100, "h1", "灯组A", "light", "01"),
            Group("g3", 200, "h1", "窗帘", "curtain", "03"),
            Group("g4", 50, "h2", "灯组C", "light", "04")
        )
        // Only h1's light groups, ordered by the second argument: g2 (100) before g1 (300). g3 is
        // a curtain and g4 belongs to h2.
        assertEquals(listOf("g2", "g1"), groups.getLocalGroupScenesTypeNotFlow("h1", "light").map { it.id })
        // All of h1's groups in that same order: 100, 200, 300.
        assertEquals(listOf("g2", "g3", "g1"), groups.getLocalGroupScenes2("h1").first().map { it.id })
        // The relation inserted together with g1 is read back with it.
        assertEquals(listOf("d1"), groups.getlocalGroupNoFlow("g1").groupDeviceRelation.map { it.deviceId })

        // The action comes first and the group id second; the name is not changed.
        groups.updateLocalAction("{\"duration\":3}", "g2")
        val g2 = groups.getlocalGroupName("g2").first()
        assertEquals("灯组A" to "{\"duration\":3}", g2.name to g2.action)
        db.close()
    }
}
