/*
 * Builds the InitializeArguments that HMSCore.initialize receives for one uid. It supplies the app
 * id, the uid, the WNS client as network transport and an encrypted WCDB database per requested
 * name. It also sets serializers for business buffers, message payloads and extensions, a log
 * bridge to Logger, and thread hooks backed by TaskExecutor. All of it is fixed in the
 * constructor, and getInitArgs only returns the result, so each uid needs its own config.
 */
package com.tencent.hms;

import android.content.Context;
import android.os.Looper;

import com.squareup.sqldelight.db.SqlDriver;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.extension.android.HMSAndroidInitializeArgumentsBuilder;
import com.tencent.hms.extension.wcdb.WcdbSqlDriver;
import com.tencent.kapu.chat.list.ExtensionMessage;
import com.tencent.util.SerializeUtils;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wns.WnsLoginManager;

import proto.ChatProto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class HMSConfig {
    public static final String DATABASE_NAME = "kapu_msg_data";
    public static final int DATABASE_VERSION = 1;

    private HMSCore.InitializeArguments mInitArgs;
    public static final String TAG = "HMSConfig";

    /**
     * The context is captured by the driver factory, which opens databases only when the core asks
     * for them.
     */
    public HMSConfig(final Context context, String uid) {
        this.mInitArgs = (new HMSAndroidInitializeArgumentsBuilder(context))
            .appid("HMS_APP_ID_PLACEHOLDER")
            .uid(uid)
            .networkTransfer(WnsLoginManager.getInstance().getWnsClient())
            .sqlDriverFactory(new HMSSqlDriverFactory() {
                @Override
                public SqlDriver createSqlDriver(SqlDriver.Schema callback, String dbName) {
                    byte[] dbPasswd = "DB_PASSWORD_PLACEHOLDER".getBytes();
                    SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec();
                    DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                        }
                    };

                    return new WcdbSqlDriver(callback, context, dbName, dbPasswd, cipherSpec, errorHandler);
                }
            })
            .serializer(new HMSSerializer() {
                @Override
                public byte[] serializeUserBusinessBuffer(Object obj) {
                    // Protobuf buffers are written as protobuf bytes and any other object as its
                    // toString bytes. Reading always tries protobuf and yields null when parsing
                    // fails.
                    if (obj instanceof ChatProto.UserBusinessBuffer) {
                        return ((ChatProto.UserBusinessBuffer) obj).toByteArray();
                    }
                    return obj.toString().getBytes();
                }

                @Override
                public Object deserializeUserBusinessBuffer(byte[] bytes) {
                    try {
                        return ChatProto.UserBusinessBuffer.parseFrom(bytes);
                    } catch (Throwable t) {
                        return null;
                    }
                }

                @Override
                public byte[] serializeSessionBusinessBuffer(Object obj) {
                    // Session business buffers are written as text, and the reader below always
                    // returns null for them.
                    return obj.toString().getBytes();
                }

                @Override
                public Object deserializeSessionBusinessBuffer(byte[] bytes) {
                    return null;
                }

                @Override
                public byte[] serializeMessageExtension(Object obj) {
                    return SerializeUtils.serialize(obj);
                }

                @Override
                public Object deserializeMessageExtension(byte[] bytes) {
                    // The cast throws ClassCastException if the stored object is not an
                    // ExtensionMessage.
                    return (ExtensionMessage) SerializeUtils.deserialize(bytes);
                }

                @Override
                public byte[] serializeMessagePayload(int type, Object obj) {
                    // Only type 0 is encoded, and its object must be an HMSMessageBuilder or the
                    // cast throws. Every other type yields null bytes.
                    if (type == 0) {
                        return ((ChatProto.HMSMessageBuilder) obj).toByteArray();
                    } else {
                        return null;
                    }
                }

                @Override
                public Object deserializeMessagePayload(int type, byte[] bytes) {
                    // A type-0 parse failure is logged and, like every other type, falls back to
                    // the raw bytes decoded as a String in the default charset.
                    if (type == 0) {
                        try {
                            return ChatProto.HMSMessageBuilder.parseFrom(bytes);
                        } catch (Exception e) {
                            Logger.error(TAG, 1, "deserializeMessagePayload e=" + e.toString());
                        }
                    }
                    return new String(bytes);
                }

                @Override
                public byte[] serializeSessionExtension(Object obj) {
                    // Session extensions round-trip as text: toString bytes out, a String back in.
                    return obj.toString().getBytes();
                }

                @Override
                public Object deserializeSessionExtension(byte[] bytes) {
                    return new String(bytes);
                }

                @Override
                public byte[] serializeUserInSessionBusinessBuffer(Object obj) {
                    // Same rule as the user business buffer: protobuf bytes when possible,
                    // otherwise toString bytes. On read, a parse failure is logged and gives null.
                    if (obj instanceof ChatProto.UserBusinessBuffer) {
                        return ((ChatProto.UserBusinessBuffer) obj).toByteArray();
                    }
                    return obj.toString().getBytes();
                }

                @Override
                public Object deserializeUserInSessionBusinessBuffer(byte[] bytes) {
                    try {
                        return ChatProto.UserBusinessBuffer.parseFrom(bytes);
                    } catch (Throwable t) {
                        Logger.error(TAG, 1, "deserializeUserInSessionBusinessBuffer error=" + t.toString());
                        return null;
                    }
                }
            })
            .logDelegate(new HMSLogDelegate() {
                @Override
                public boolean getVerbose() {
                    // False, so the core treats verbose output as off.
                    return false;
                }

                @Override
                public void log(LogLevel logLevel, String tag, String msg, Throwable tr) {
                    // VERBOSE and DEBUG share one branch, are written only when debug logging is
                    // on, and drop the throwable. INFO and ERROR log at level 1 and WARNING at
                    // level 2, each with the throwable.
                    switch (logLevel) {
                        case VERBOSE:
                        case DEBUG:
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(tag, 2, msg);
                            }
                            break;
                        case INFO:
                            Logger.info(tag, 1, msg, tr);
                            break;
                        case WARNING:
                            Logger.warn(tag, 2, msg, tr);
                            break;
                        case ERROR:
                            Logger.error(tag, 1, msg, tr);
                            break;
                        default:
                            break;
                    }
                }
            })
            .executorDelegate(new HMSExecutorDelegate() {
                @Override
                public boolean isMainThread() {
                    // The current thread counts as main only when it is the main Looper's thread.
                    return Thread.currentThread() == Looper.getMainLooper().getThread();
                }

                @Override
                public void postToMainThread(final Function0<Unit> action) {
                    // Main-thread work goes through TaskExecutor's main handler. postToWorker
                    // below sends work to its executor.
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            action.invoke();
                        }

                    });
                }

                @Override
                public void postToWorker(final Function0<Unit> action) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                                      @Override
                                      public void run() {
                                          action.invoke();
                                      }
                                  });
                }
            })
            .build();
    }

    public HMSCore.InitializeArguments getInitArgs() {
        return mInitArgs;
    }
}
