package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context

import cn.ixsarex.adapter.VideoAdapter

/**
 * 发票状态筛选列表：一行一个状态，selectPosition 所在行高亮。
 */
class HistoryStateTypeAdapter(context: Context, list: MutableList<String>) : VideoAdapter(context, list)
