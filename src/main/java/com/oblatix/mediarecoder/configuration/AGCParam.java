/*
 * Plain mutable holder of integer automatic-gain-control settings; EZAudioRecorder.setAGCParam
 * hands an instance to the audio controller, and nothing here validates or range-checks the
 * fields.
 */
package com.oblatix.mediarecoder.configuration;

public class AGCParam {
    public int agc_speed_level;        // 自动增益速度
    public int agc_gain_level;         // 自动增益等级
    public int agc_noise_level;        // 自动增益流程中最大噪音级别
    public int agc_max_gain;           //自动增益流行最大增益dB
    public int agc_limit_flag;         //自动增益削峰标记
    public int agc_silence_level;      //静音门限
    public int agc_mode;               //自动增益模式：0(关闭),1(固定模拟增益),2(固定数字增益),3(模拟自动),4(基本数字自动),5(自动控制限制数字模式)
    public int agc_begin_first_flag;   //0:自动增益未完成第一步   1：自动增益完成第一步。完成第一步后，系统彻底静音或者开麦AGC依然工作。注意不能放置在AGC前。
}
