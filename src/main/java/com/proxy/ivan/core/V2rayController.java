/*
 * Drives a libv2ray core as the VPN engine: start builds a JSON configuration from a bundled asset
 * plus the server address and id in ProxyConfig, then calls the core's runLoop. The core calls
 * back through supportsSet, where setup launches AuthThread to authenticate, build the TUN
 * interface and pass its descriptor over a local socket, while protect and shutdown delegate to
 * the service. Results reach the listener through reportStatus. vpnInterface is shared by
 * AuthThread, stop and shutdown, each of which may close it.
 */
package com.proxy.ivan.core;

import android.content.pm.PackageManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.proxy.ivan.IvanError;
import com.proxy.ivan.IvanService;
import com.proxy.v2ray.Outbounds;
import com.proxy.v2ray.Users;
import com.proxy.v2ray.V2rayConfigBean;
import com.proxy.v2ray.Vnext;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import libv2ray.Libv2ray;
import libv2ray.V2RayPoint;
import libv2ray.V2RayVPNServiceSupportsSet;

/**
 * ConnectEngine backed by libv2ray. attach must run first, because start, stop and every callback
 * use the fields it sets.
 */
public class V2rayController implements ConnectEngine {

    /**
     * Created in attach with supportsSet as its callback object; start configures it and stop ends
     * its loop.
     */
    private V2RayPoint v2rayPoint;
    private WeakReference<IvanService> serviceRef;
    private ProxyStateListener callback;
    private ProxyConfig config;
    /**
     * Set by AuthThread; closed by a later AuthThread run, by stop and by shutdown.
     */
    private ParcelFileDescriptor vpnInterface;

    private V2RayVPNServiceSupportsSet supportsSet = new V2RayVPNServiceSupportsSet() {


        @Override
        public long onEmitStatus(long l, String s) {
            DebugLog.log("onEmitStatus");
            return 0L;
        }

        @Override
        public long prepare() {
            DebugLog.log("prepare");
            return 0L;
        }

        // Asks the service to exclude socket descriptor l from the VPN, narrowed to int; 0 tells
        // the core it worked and 1 that it failed.
        @Override
        public long protect(long l) {
            DebugLog.log("protect = " + l);
            if (serviceRef.get().protect((int) l)) {
                return 0L;
            } else {
                return 1L;
            }
        }

        // Applies config.logEnable as the core's debug flag, then does authentication and TUN
        // setup on a new AuthThread rather than inside this callback.
        @Override
        public long setup(String s) {
            Libv2ray.v2RayDebug(config.logEnable);
            new AuthThread().start();
            return 0L;
        }

        // Reports state 0 with an error even when closing the interface throws, and also when
        // no interface was established.
        @Override
        public long shutdown() {
            DebugLog.log("shutdown");
            try {
                if (vpnInterface != null) {
                    vpnInterface.close();
                }
                serviceRef.get().stopSelf();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reportStatus(0, new IvanError(-1, "已断开"));
            return 0L;
        }
    };

    /**
     * Authenticates, builds the TUN interface and hands its descriptor to the core. Any failure
     * before the hand-off reports state 0 and ends the thread. After the hand-off loop state 2 is
     * reported, or state 0 when every try failed.
     */
    private class AuthThread extends Thread {
        @Override
        public void run() {
            // A missing config or empty username or password ends the attempt before any call into
            // the core.
            if (config == null || TextUtils.isEmpty(config.username) || TextUtils.isEmpty(config.password)) {
                reportStatus(0, new IvanError(-1, "认证失败"));
                DebugLog.log("账号空");
                return;
            }
            DebugLog.log(config.username);
            boolean authSuccess = v2rayPoint.authRequest(config.username, config.password);
            if (authSuccess) {
                DebugLog.log("认证成功");
            } else {
                DebugLog.log("认证失败");
                reportStatus(0, new IvanError(-1, "认证失败"));
                return;
            }
            // Fixed values overwrite whatever the caller put in config; buildVpnBuilder reads them
            // next.
            config.mtu = 1500;
            config.address = "26.26.26.1";
            try {
                if (vpnInterface != null) {
                    vpnInterface.close();
                }
                VpnService.Builder builder = buildVpnBuilder();
                vpnInterface = builder.establish();
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(0, new IvanError(-1, "网卡创建失败"));
                return;
            }
            FileDescriptor fd = vpnInterface.getFileDescriptor();
            // Example: a files dir of /data/user/0/pkg/files becomes /data/user/0/pkg/, the same
            // directory start gives the core as its package name.
            String dataDir = AppContext.getContext().getFilesDir().getPath().replaceAll("files", "");
            File sockPath = new File(dataDir, "sock_path");
            DebugLog.log("sockPath = " + sockPath.getAbsolutePath());
            // 通过本地socket把tun的文件描述符交给v2ray，失败时按递增间隔重试
            boolean handedOver = false;
            // Each try sleeps first, for 1000 << i ms: 1, 2, 4, 8 and 16 seconds, so the fifth and
            // last try begins about 31 seconds in.
            for (int i = 0; i < 5; i++) {
                try {
                    Thread.sleep(1000 << i);
                    try (LocalSocket tunFdSocket = new LocalSocket()) {
                        tunFdSocket.connect(new LocalSocketAddress(sockPath.getAbsolutePath(), LocalSocketAddress.Namespace.FILESYSTEM));
                        // The descriptor travels as ancillary data with the next write, so the
                        // single byte 42 is what carries it; try-with-resources closes the socket
                        // after each attempt.
                        tunFdSocket.setFileDescriptorsForSend(new FileDescriptor[]{fd});
                        tunFdSocket.getOutputStream().write(42);
                    }
                    handedOver = true;
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (handedOver) {
                reportStatus(2, null);
            } else {
                reportStatus(0, new IvanError(-1, "网卡创建失败"));
            }
        }
    }

    private VpnService.Builder buildVpnBuilder() {
        VpnService.Builder builder = serviceRef.get().createVpnBuilder();
        builder.setMtu(config.mtu);
        builder.addAddress(config.address, 30);
        builder.addRoute("0.0.0.0", 0);
        // Both empty and null lists are skipped. Entries are split on commas and trimmed, so "a,
        // b" adds a and b; a package that is not installed throws and skips the rest of the list.
        if (!"".equals(config.allowedPackages)) {
            String allowedAppsList = config.allowedPackages;
            if (allowedAppsList != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        List<String> appsList = Arrays.asList(allowedAppsList.split(","));
                        for (String appID : appsList) {
                            builder.addAllowedApplication(appID.trim());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("V2RayTunPlugin", e.getMessage());
                    }
                }
            }
        }

        // Here every space is removed instead of trimming, and any exception, including the
        // builder's refusal to mix allowed and disallowed apps, is logged and ends the loop.
        if (!"".equals(config.disallowedPackages)) {
            String disallowedAppsList = config.disallowedPackages;
            if (disallowedAppsList != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        List<String> appsList = Arrays.asList(disallowedAppsList.split(","));
                        for (String appID : appsList) {
                            builder.addDisallowedApplication(appID.replaceAll(" ", ""));
                        }
                    } catch (Exception e) {
                        Log.e("V2RayTunPlugin", e.getMessage());
                    }
                }
            }
        }
        builder.addDnsServer(config.dns1);
        builder.setSession(AppContext.getSessionName());
        return builder;
    }


    /**
     * Stores the service, listener and config that every later call reads, and creates the core
     * bound to supportsSet.
     */
    @Override
    public void attach(ProxyConfig config, IvanService ivanService, ProxyStateListener listener) {
        this.serviceRef = new WeakReference<>(ivanService);
        this.callback = listener;
        this.config = config;
        v2rayPoint = Libv2ray.newV2RayPoint(supportsSet);
    }


    /**
     * Stops the core loop only if it reports running, and closes the interface and stops the
     * service only if an interface exists; any exception is printed and swallowed.
     */
    @Override
    public void stop() {
        try {
            if (v2rayPoint.getIsRunning()) {
                v2rayPoint.stopLoop();
            }
            if (vpnInterface != null) {
                vpnInterface.close();
                serviceRef.get().stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnect() {

    }

    @Override
    public void start() {
        String configJson = AssetLoader.readAssetDefault("v2ray_config.json");
        if (configJson.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        V2rayConfigBean configBean = gson.fromJson(configJson, V2rayConfigBean.class);
        // "host:443" gives address host and port 443 on the first vnext of the first outbound, and
        // config.serverName becomes that vnext's first user id; parts after a second colon are
        // ignored, and input with no colon reports state 0.
        String[] adr = config.serverAddr.split(":");
        if (adr.length < 2) {
            reportStatus(0, new IvanError(-1, "连接服务器失败"));
            return;
        }
        configBean.getOutbounds().get(0).getSettings().getVnext().get(0).setAddress(adr[0]);
        configBean.getOutbounds().get(0).getSettings().getVnext().get(0).setPort(Integer.parseInt(adr[1]));
        configBean.getOutbounds().get(0).getSettings().getVnext().get(0).getUsers().get(0).setId(config.serverName);
        Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

        String configContent = prettyGson.toJson(configBean);

        // serverAddr goes in whole, port included, as the domain name; the other calls give the
        // core its data directory and native library path and turn off local DNS, IPv6 forwarding
        // and proxy-only mode.
        v2rayPoint.setDomainName(config.serverAddr);
        v2rayPoint.setConfigureFileContent(configContent);
        v2rayPoint.setPackageName(AppContext.getContext().getFilesDir().getPath().replaceAll("files", ""));
        v2rayPoint.setPackageCodePath(AppContext.getContext().getApplicationInfo().nativeLibraryDir + "/");
        v2rayPoint.setEnableLocalDNS(false);
        v2rayPoint.setForwardIpv6(false);
        v2rayPoint.setProxyOnly(false);
        try {
            v2rayPoint.runLoop();
        } catch (Exception e1) {
            e1.printStackTrace();
            DebugLog.log(e1.toString());
            reportStatus(0, new IvanError(-1, "连接服务器失败"));
        }
    }

    /**
     * Forwards only after attach has set a listener; states sent here are 0 with an error, and 2
     * with null after the descriptor hand-off.
     */
    public void reportStatus(int state, IvanError error) {
        if (callback != null) {
            callback.onStateChanged(state, error);
        }
    }
}
