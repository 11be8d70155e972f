package com.proxy.ivansdk

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStreamReader
import java.util.Vector
import kotlin.concurrent.thread

object Ping {
    var pList = Vector<JSONObject>()
    /**
     * count is the number of addresses, and the batch is reported when that many results are in.
     * Each address is pinged on its own thread.
     */
    fun pingIps(ips: List<String>, pingCallBack: (ipInfo: String) -> Unit) {
        this.pingCallBack = pingCallBack
        this.count = ips.size
        ips.forEach { thread { pingIp(it) } }
    }

    private var count = 0
    var pingCallBack: (ipInfo: String) -> Unit = { }

    fun pingIp(ip: String) {
        var time: Int
        try {
            try {
                val st = System.currentTimeMillis()
                // Sends 4 packets and gives up after 3 seconds.
                val p = Runtime.getRuntime().exec(arrayOf("ping", "-w", "3", "-c", "4", ip.trim()))
                val br = InputStreamReader(p.inputStream).readLines()
                val receiveStr = br.last()
                val et = System.currentTimeMillis()
                if (receiveStr.contains("min/avg/max/mdev")){
                    // From "rtt min/avg/max/mdev = 10.1/20.5/35.9/4.2 ms" this picks the third
                    // field, 35.9, and cuts it to 35.
                    time = receiveStr.trim().split("=")[1].split("/")[2].split(".")[0].toInt()
                }else{
                    time = 999
                }
            } catch (e: Exception) {
                Log.e("PING", e.toString())
                // Empty output also lands here, because last() throws on an empty list, so the
                // delay becomes 999.
                time = 999
            }
            val resJson = JSONObject()
            resJson.putOpt("ip", ip)
            resJson.putOpt("delay", time)
            pList.add(resJson)
            // Once the last result arrives, the whole batch is sent as one JSON array, then the
            // list and count are reset for the next batch.
            if (count == pList.size) {
                val jsonArray = JSONArray()
                pList.forEach {
                    jsonArray.put(it)
                }
                val ipInfo = jsonArray.toString()
                pingCallBack(ipInfo)
                pList.clear()
                count=0
            }

        } catch (e: Throwable) {
            throw e
        }
    }
}
