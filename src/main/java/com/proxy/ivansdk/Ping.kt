/*
 * Pings a list of addresses in parallel, one thread per address, and reports all the delays
 * together. Each thread runs the system ping, reads a delay in milliseconds, and appends an
 * ip/delay JSON object to the shared list. When the list reaches the expected count, the JSON
 * array string is handed to the callback set by pingIps.
 */
package com.proxy.ivansdk

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStreamReader
import java.util.Vector
import kotlin.concurrent.thread

object Ping {
    var results = Vector<JSONObject>()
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
            // Sends up to 4 packets and stops after 3 seconds at most.
            val p = Runtime.getRuntime().exec(arrayOf("ping", "-w", "3", "-c", "4", ip.trim()))
            val lines = InputStreamReader(p.inputStream).readLines()
            val receiveStr = lines.last()
            if (receiveStr.contains("min/avg/max/mdev")){
                // Takes the third slash field, which is the maximum: "rtt min/avg/max/mdev =
                // 10.1/20.5/30.2/4.0 ms" gives "30.2", which is cut at the dot to 30.
                time = receiveStr.trim().split("=")[1].split("/")[2].split(".")[0].toInt()
            }else{
                time = 999
            }
        } catch (e: Exception) {
            Log.e("PING", e.toString())
            time = 999
        }
        val resJson = JSONObject()
        resJson.putOpt("ip", ip)
        resJson.putOpt("delay", time)
        // Adding and counting under the list's lock lets only the thread that adds the last
        // result send the whole batch as one JSON array, then reset the list and count.
        val complete = synchronized(results) { results.add(resJson); count == results.size }
        if (complete) {
            val jsonArray = JSONArray()
            results.forEach {
                jsonArray.put(it)
            }
            val ipInfo = jsonArray.toString()
            pingCallBack(ipInfo)
            results.clear()
            count=0
        }
    }
}
