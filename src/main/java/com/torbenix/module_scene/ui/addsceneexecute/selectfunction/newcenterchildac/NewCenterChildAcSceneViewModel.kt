/*
 * Exposes a device's locally stored related devices as a Flow of lists, re-emitting each list that
 * the repository lookup produces.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

class NewCenterChildAcSceneViewModel : ViewModel() {
    private val deviceRepo = DeviceRepo.INSTANCE

    /**
     * The device id and the fixed value 71 are passed to the repository, and every list it emits
     * is forwarded unchanged to this flow's collector.
     */
    fun getfetchDeviceNewCenterAc(device: Device): Flow<List<Device>> =flow  {
            deviceRepo.fetchLocalDeviceNewCenterAc(device.id, 71)
                .catch {
                    // errors are ignored; the flow simply completes
                }.collect{
                    emit(it)
                }
    }

}
