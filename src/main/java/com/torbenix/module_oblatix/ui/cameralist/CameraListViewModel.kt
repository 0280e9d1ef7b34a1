/*
 * Wraps repository calls as cold flows for a camera list screen, so each call runs only when
 * collected and emits its result. The child-account flow finds an account for a homeId by trying
 * local storage, then the server, then creating one for the current user. That account is the
 * input to the token request, and the token is the input to the camera list query. Local cameras
 * are also offered as a Paging flow of 15-item pages with placeholders.
 */
package com.torbenix.module_oblatix.ui.cameralist

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.db.entity.OblatixChildAccount
import com.torbenix.module_oblatix.repo.OblatixRepo
import com.torbenix.module_oblatix.repo.fetchCameraList
import com.torbenix.service_user.service.UserService
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

class CameraListViewModel : ViewModel() {

	private val oblatixRepo = OblatixRepo.INSTANCE

	fun fetchMasterAccountToken() = flow {
		emit(oblatixRepo.fetchMasterAccountToken())
	}

	suspend fun fetchChildAccount(homeId: String) = flow {
		// Declared var because the server lookup and the creation step below may each assign it.
		var childAccount = oblatixRepo.fetchLocalChildAccount(homeId)
		// 从本地获取子账号数据为null，先去服务器获取账号id
		// 如果服务器上该homeId存在对应的账号关系，直接创建本地账号数据就可以了
		if (childAccount == null) {
			val serviceAccount = oblatixRepo.fetchChildAccount(homeId)
			// A server record is used only when the call succeeded and carries data; otherwise the
			// code falls through to creating an account.
			if (serviceAccount.success
				&& serviceAccount.dataObject != null
			) {
				serviceAccount.dataObject?.let {
					childAccount = OblatixChildAccount(
						accountId = it.oblatixId.toString(),
						homeId = homeId,
						null
					)
				}
			}
		}

		// 从本地和服务器获取homeId对应的子账号信息都失败了
		// 则去创建新的子账号
		if (childAccount == null) {
			val userService: UserService =
				ARouter.getInstance().navigation(UserService::class.java)
			// Exceptions thrown inside the flow reach the collector, which must catch them.
			val user = userService.getCurrentUser() ?: throw Exception("找不到当前用户信息")
			// 创建服务器账号
			val createAccountRsp = oblatixRepo.createChildAccount(user, homeId)

			// code != 200 表示萤石账号创建失败，需要返回重试
			Log.d("fetchChildAccount: ", createAccountRsp.code.toString())
			// The code is compared as a string, so only an exact "200" counts as success.
			when (createAccountRsp.code) {
				"200" -> {
					Log.d("fetchChildAccount: ", createAccountRsp.data.toString())

					childAccount = OblatixChildAccount(
						accountId = createAccountRsp.data!!.accountId,
						homeId = homeId,
						null
					)
				}
				else -> {
					// 创建失败，阻断流程
					Log.d("fetchChildAccount: ", "创建萤石账号失败，请返回重试")
					throw Exception("创建萤石账号失败，请返回重试")
				}
			}
		}
		// By here childAccount is non-null, because every earlier path either assigns it or
		// throws.
		emit(childAccount)
	}

	suspend fun fetchChildAccountToken(childAccount: OblatixChildAccount) = flow {
		emit(oblatixRepo.fetchChildAccountToken(childAccount))
	}

	// 根据childToken、分页起始位置/分页大小查询摄像头数据
	fun fetchCameraList(
		childToken: String,
		pageStart: Int,
		pageSize: Int
	) = flow {
		emit(
			oblatixRepo.fetchCameraList(
				childToken = childToken,
				pageStart = pageStart,
				pageSize = pageSize
			)
		)
	}

	// 从服务器获取摄像头图片
	fun fetchOblatixCameraCapture(camera: OblatixCamera) = flow {
		emit(
			oblatixRepo.fetchOblatixCameraCapture(camera)
		)
	}

	// 从本地数据库里获取摄像头分页数据
	fun fetchLocalCameraPager(accountId: String) = Pager(
		// Configure how data is loaded by passing additional properties to
		// PagingConfig, such as prefetchDistance.
		PagingConfig(
			pageSize = 15,
			// 设置为true，即使是没加载出来的item，也能即时看到item的大小，并作出相应的反应，以便于后续的接近
			enablePlaceholders = true
		)
	) {
		// Pager calls this factory for each new PagingSource, for example after the old one is
		// invalidated.
		oblatixRepo.fetchLocalCameraPagingSource(accountId)
	}.flow

	/**
	 * The empty catch swallows upstream errors, so on failure this flow simply completes.
	 */
	fun fetchLocalCameraPager2(accountId: String) = flow {
		oblatixRepo.fetchLocalCameraPagingSource2(accountId)
			.catch { }
			.collect {
				emit(it)
			}
	}
}
