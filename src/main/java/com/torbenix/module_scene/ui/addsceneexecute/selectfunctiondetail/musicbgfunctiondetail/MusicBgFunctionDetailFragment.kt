/*
 * Lets the user pick one background music track or one voice clip for a device and turns that pick
 * into a scene execute entry. initData watches the latest stored music state; once a state is
 * present, it starts watching the stored music and voice song lists that fill the two lists, and
 * asks the view model for room number and counts. The two header rows switch which list's refresh
 * layout is shown, and a tap in one list selects that item and clears the other list. Nothing is
 * saved on tap; getExecutes later builds the command from the selection and the state's room
 * number.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.musicbgfunctiondetail

import android.util.Log
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.MusicBgSong
import com.torbenix.service_device.db.entity.MusicBgState
import com.example.penn.jz_core.command.device.MusicBackgroundCommand
import com.scwang.smart.refresh.header.ClassicsHeader

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_musicbg_function_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * @Description 场景执行中心，选择功能中的背景音乐.
 */
class MusicBgFunctionDetailFragment constructor(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {

    /**
     * Replaced on each non-null emission of the latest state; its roomNumber goes into the built
     * command, and it is passed to both count queries.
     */
    var musicState: MusicBgState = MusicBgState()
    /**
     * Both adapters use selected = -1 for no pick, which getExecutes checks before building a
     * command.
     */
    private val musicRvAdapter = MusicBgSongRVAdapter()
    private val voiceRvAdapter = MusicBgSongRVAdapter()
    /**
     * Tracks which list was tapped last so getExecutes reads that adapter; before any tap it is
     * true, so an empty pick shows the prompt via the music branch.
     */
    var isMusic: Boolean = true
    override fun getLayoutId(): Int {
        return R.layout.fragment_musicbg_function_detail
    }

    override fun initView() {
        // Both lists are vertical, with a 1f grey4 divider between rows.
        rv_music.layoutManager = LinearLayoutManager(context)
        rv_voice.layoutManager = LinearLayoutManager(context)
        rv_music.addItemDecoration(
            LinearItemDecoration(
                context!!,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        rv_voice.addItemDecoration(
            LinearItemDecoration(
                context!!,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        rv_music.adapter = musicRvAdapter
        rv_voice.adapter = voiceRvAdapter
        srl_music.setRefreshHeader(ClassicsHeader(context))
        srl_voice.setRefreshHeader(ClassicsHeader(context))
    }

    override fun initData() {
        observeMusicState()
    }

    override fun bindListener() {
        // Showing one list's refresh layout always hides the other; tapping the header already
        // shown changes nothing.
        ll_music.setOnClickListener {
            if (srl_music.visibility != View.VISIBLE) {
                srl_music.visibility = View.VISIBLE
                srl_voice.visibility = View.GONE
            }
        }
        ll_voice.setOnClickListener {
            if (srl_voice.visibility != View.VISIBLE) {
                srl_voice.visibility = View.VISIBLE
                srl_music.visibility = View.GONE
            }
        }
        // Clearing the other adapter keeps at most one item selected across both lists, so
        // getExecutes never sees two picks.
        musicRvAdapter.setOnItemClickListener { _, position ->
            isMusic = true
            musicRvAdapter.selected = position
            musicRvAdapter.notifyDataSetChanged()
            voiceRvAdapter.selected = -1
            voiceRvAdapter.notifyDataSetChanged()
            // 功能配置，点完音乐/语音都不用保存，放在最后点完成的时候生成最后的命令
        }
        voiceRvAdapter.setOnItemClickListener { _, position ->
            isMusic = false
            voiceRvAdapter.selected = position
            voiceRvAdapter.notifyDataSetChanged()
            musicRvAdapter.selected = -1
            musicRvAdapter.notifyDataSetChanged()
        }
    }

    private fun observeMusicState() {
        safeLaunch {
            // A null state triggers a device query and ends only this emission; the collector
            // stays subscribed, so a later non-null emission runs the rest.
            MusicBgState.lastOne()?.collect { last ->
                if (last == null) {
                    viewModel.queryMusicState(device)
                    return@collect
                }
                // The state is stored before the count queries start because those queries read
                // musicState.
                musicState = last
                observeMusicBgLists()
                queryMusicBgRoomNumber()
                queryMusicBgMusicCount()
                queryMusicBgVoiceCount()
            }
        }
    }

    private fun observeMusicBgLists() {
        safeLaunch {
            // Each emission replaces the whole music list, so the adapter mirrors the stored rows.
            MusicBgSong.findInAll(MusicBgSong.TYPE_MUSIC).collect {
                musicRvAdapter.clear()
                musicRvAdapter.addAll(it)
                musicRvAdapter.notifyDataSetChanged()
            }
        }
        safeLaunch {
            MusicBgSong.findInAll(MusicBgSong.TYPE_VOICE).collect {
                // Voice names are cut to the text between the first "-" and ".txt", for example
                // "03-welcome.txt" gives start 3, end 10, "welcome"; with no "-" the start is 0,
                // and with no ".txt" the rest of the name is kept.
                for (song in it) {
                    val startIndex = song.name!!.indexOf("-") + 1
                    val endIndex = song.name!!.indexOf(".txt")
                    song.name = if (endIndex > 0) {
                        song.name!!.substring(startIndex, endIndex)
                    } else {
                        song.name!!.substring(startIndex)
                    }
                }
                voiceRvAdapter.clear()
                voiceRvAdapter.addAll(it)
                voiceRvAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Each query runs in its own coroutine so one slow query does not hold back the others.
     */
    private fun queryMusicBgRoomNumber() {
        safeLaunch {
            viewModel.queryMusicBgRoomNumber(device)
        }
    }

    private fun queryMusicBgMusicCount() {
        safeLaunch {
            viewModel.queryMusicBgMusicCount(device, musicState)
        }
    }

    private fun queryMusicBgVoiceCount() {
        safeLaunch {
            viewModel.queryMusicBgVoiceCount(device, musicState)
        }
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        // Runs on the IO dispatcher; a null result means no entry is added, after a toast explains
        // why.
        return withContext(Dispatchers.IO) {
            val gateway = viewModel.getGateway()
            if (gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }
            // The gateway's zigbeeMac goes into both the empty execute device and the command.
            val executeDevice = viewModel.getEmptyExecuteDevice(device, gateway.zigbeeMac!!, 1)
            if (isMusic) {
                if (musicRvAdapter.selected < 0) {
                    ToastUtils.showToast("请选择音乐或者语音")
                    return@withContext null
                }
                // The adapter position is sent as the target index, so list order must match the
                // device's numbering of tracks.
                val commandCmd =
                    MusicBackgroundCommand.getInstance().getControlTargetMusicCmd(
                        gateway.zigbeeMac!!,
                        device.zigbeeMac,
                        musicState.roomNumber,
                        musicRvAdapter.selected
                    )
                // The name of the picked row becomes the readable description shown for this
                // execute.
                val musicBgSong = musicRvAdapter.getItem(musicRvAdapter.selected) as MusicBgSong
                executeDevice.stateDes = "播放${musicBgSong.name}"
                Log.d("getExecutes: ", musicRvAdapter.selected.toString())
                executeDevice.cmd = commandCmd
            } else {
                if (voiceRvAdapter.selected < 0) {
                    ToastUtils.showToast("请选择音乐或者语音")
                    return@withContext null
                }
                // Same as the music branch, but builds a voice command from the voice list's
                // position.
                val commandCmd =
                    MusicBackgroundCommand.getInstance().getControlTargetVoiceCmd(
                        gateway.zigbeeMac!!,
                        device.zigbeeMac,
                        musicState.roomNumber,
                        voiceRvAdapter.selected
                    )
                val musicBgSong = voiceRvAdapter.getItem(voiceRvAdapter.selected) as MusicBgSong
                executeDevice.stateDes = "播放${musicBgSong.name}"
                executeDevice.cmd = commandCmd
            }
            // Carries both the description and the command built above.
            executeDevice
        }
    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice>? {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * The device is passed through the constructor rather than fragment arguments.
         */
        fun newInstance(device: Device): MusicBgFunctionDetailFragment {
            val fragment = MusicBgFunctionDetailFragment(device)
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model call is launched after super.onDestroy, when the fragment is leaving.
        safeLaunch {
            viewModel.fetchMusicBgDelete()
        }
    }
}
