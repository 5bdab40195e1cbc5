/*
 * Android service that receives Messenger messages from a client process on a dedicated worker
 * thread and turns them into register, unregister and request events. Each event goes first to
 * ProcessEventDispatcher listeners and then to an empty overridable hook on this service. The
 * first message carrying replyTo while no client is bound stores that Messenger and links a death
 * recipient to its binder, so a client crash clears clientBound and raises client-died events.
 * onCreate must run before onBind, which hands out the Messenger built there.
 */
package com.tencent.vas.component.webview.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.tencent.kapu.R;
import com.tencent.vas.component.webview.WebLog;

public class WebProcessService extends Service implements ProcessServiceHost {
    private static final String LOG_TAG = WebProcessService.class.getSimpleName();

    //ipc使用的
    private Messenger messenger;
    private Messenger clientMessenger = null;

    //Handler,处理程序使用的
    private IpcHandler handler;
    private HandlerThread workerThread; //worker线程使用

    /**
     * Volatile because binderDied writes it on a binder thread while handleMessage reads it on the
     * worker thread.
     */
    private volatile boolean clientBound = false; //标识client是否绑定

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化
        workerThread = new HandlerThread("MessengerServiceWorkerThread", Process.THREAD_PRIORITY_FOREGROUND);
        workerThread.start();
        // Handler bound to the worker looper, so client messages are handled off the main thread,
        // one at a time in arrival order.
        handler = new IpcHandler(workerThread.getLooper());
        messenger = new Messenger(handler);
        ProcessEventDispatcher.getInstance().setHost(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //设置前台进程字符
        // The "common" channel is the one the main process creates at start, as for other notifications.
        startForeground(-1, new NotificationCompat.Builder(this, "common").setSmallIcon(R.mipmap.ic_launcher).build());
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭handler
        if (handler != null) {
            // quit drops pending messages and ends the worker thread's loop; messages sent after
            // this are not handled.
            handler.getLooper().quit();
            handler = null;
        }
        if (workerThread != null) {
            workerThread = null;
        }

        //关闭前台进程字符
        stopForeground(true);

        //重置Messenger对象
        clientMessenger = null;
        messenger = null;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }


    /**
     * Empty hooks run after dispatcher listeners are notified; the first three run on the worker
     * thread, onClientDied on the binder thread reporting the death.
     */
    public void onRegisterService() {
    }

    public void onClientRequest(String cmd, Bundle request) {
    }

    public void onUnregisterService() {
    }

    public void onClientDied() {

    }

    private class IpcHandler extends Handler {

        private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                //当client端进程挂了的时候，回调到这里
                WebLog.info(LOG_TAG, "Client is Died");
                clientBound = false;
                ProcessEventDispatcher.getInstance().notifyClientDied();
                onClientDied();
            }
        };

        public IpcHandler(Looper looper) {
            super(looper);
        }

        /**
         * A null binder returns early and leaves clientBound unchanged; a failed link leaves it
         * false so the next message with replyTo tries again.
         */
        private void linkClientDeath(IBinder iBinder) {
            if (iBinder == null) {
                return;
            }
            try {
                //调用Binder的 linkToDeath 方法， 绑定死亡代理
                iBinder.linkToDeath(deathRecipient, 0);
                //对客户端绑定成功
                clientBound = true;
            } catch (RemoteException e) {
                WebLog.info(LOG_TAG,"service link to death error:"+e.toString());
                clientBound = false;
            } catch (Exception e) {
                WebLog.info(LOG_TAG,"service link to death error:"+e.toString());
                clientBound = false;
            }

        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            //client未绑定时，记录replyTo并注册死亡代理
            if (!clientBound) {
                if (msg != null && msg.replyTo != null) {
                    clientMessenger = msg.replyTo;
                    //注册服务的死亡代理
                    try {
                        if (clientMessenger != null
                                && clientMessenger != null) {
                            IBinder iBinder = clientMessenger.getBinder();
                            linkClientDeath(iBinder);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // what selects the event: 1 registers, 2 unregisters, 3 carries a request Bundle.
            switch (msg.what) {
                case 1: //client 端的 register客户端
                    clientMessenger = msg.replyTo;
                    //通知注册
                    ProcessEventDispatcher.getInstance().notifyServiceRegistered();
                    onRegisterService();
                    break;
                case 2: //注销客户端
                    // clientBound is not reset here, so the death recipient stays linked after
                    // unregistration.
                    clientMessenger = null;
                    //通知注销
                    ProcessEventDispatcher.getInstance().notifyServiceUnregistered();
                    onUnregisterService();
                    break;
                case 3: //请求
                    // Across processes obj survives only as a framework Parcelable such as Bundle;
                    // any other obj skips dispatch. Example: obj {cmd="load", request=B} reaches
                    // listeners as onRequest("load", B), then onClientRequest.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        Bundle bundle = (Bundle) msg.obj;
                        if (bundle != null) {
                            String cmd = "";
                            try {
                                // getString returns null when the key is absent, so cmd may be
                                // null at dispatch.
                                cmd = bundle.getString("cmd");
                            } catch (Exception e) {
                                WebLog.info(LOG_TAG, "cmd " + e.getMessage());
                                break;
                            }
                            WebLog.info(LOG_TAG, cmd);
                            ProcessEventDispatcher.getInstance().notifyClientRequest(cmd, bundle.getBundle("request"));
                            onClientRequest(cmd, bundle.getBundle("request"));
                        }
                    }
                    break;
                default:
                    // Other what values fall to Handler's default handling, which does nothing.
                    super.handleMessage(msg);
            }
        }
    }
}
