/*
 * Runs request-and-reply exchanges over a socket. open picks a socket class from type and protocol
 * and retries until it connects. sendCommand builds a CLSSMakeCommand request for one target bit
 * and writes it. It then reads until parseResponse matches a reply to that same target, and stores
 * the reply text in the field for that target. open must succeed before sendCommand, and close
 * resets opened so that open can run again.
 */
package app.print.clss;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.print.log.CanonLog;
import app.print.socket.CommSocket;
import app.print.socket.ContextSocket;
import app.print.socket.PlainSocket;
import app.util.DateUtils;

import java.io.UnsupportedEncodingException;

import jp.co.canon.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.canon.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.canon.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.canon.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.canon.bsd.ad.sdk.core.network.ChmpSocket;

public final class CanonCommandSession {

    public final int protocol;

    public final int type;

    /**
     * Set only after socket.open returns 0, and cleared by close. sendCommand refuses to run while
     * it is false.
     */
    public boolean opened;

    @Nullable
    public CommSocket socket;

    @Nullable
    public CLSSMakeCommand command;

    /**
     * Replies are kept per target: target 1 fills capabilityResponse, target 2 fills
     * capabilityResponse1, and targets 4, 8 and 16 fill the field with that number as suffix.
     */
    @Nullable
    public String capabilityResponse;

    @Nullable
    public String capabilityResponse1;

    @Nullable
    public String capabilityResponse4;

    @Nullable
    public String capabilityResponse8;

    @Nullable
    public String capabilityResponse16;

    /**
     * [コンストラクタ]<br>
     * type = 0 の場合、protocol は 0 または 2 を指定してください。<br>
     * type = 1 の場合、protocol は任意です。<br>
     * それ以外の組み合わせは IllegalArgumentException を投げます。
     *
     * @param type ソケット種類定義
     * @param protocol プロトコル種類定義
     */
    public CanonCommandSession(int type, int protocol) {
        // protocol is used by open only when type is 0, to choose between the two socket classes.
        if (type == 0) {
            if (protocol != 2 && protocol != 0) {
                throw new IllegalArgumentException();
            }
        } else if (type != 1) {
            throw new IllegalArgumentException();
        }
        this.type = type;
        this.protocol = protocol;
    }

    /**
     * [ソケットを開く]<br>
     * 6秒以内に開けなかった場合は -1 を返します。
     *
     * @param context コンテクストオブジェクト
     * @param ip_address 接続先アドレス
     * @return 0=正常 / else=異常
     */
    public final int open(@Nullable Context context, @NonNull String ip_address) {

        // すでに成功した状態で呼ばれたなら成功扱いで返す（再呼び出しはさせない）
        if (opened)
            return 0;

        // ソケットの種類に合わせてオブジェクトを作成
        if (type == 1) {
            // ContextSocket is built from the given context, which the annotation allows to be
            // null. Type 0 uses ChmpSocket with protocol 2 and PlainSocket with protocol 0.
            socket = new ContextSocket(context);
        } else {
            if (protocol == 2) {
                socket = new ChmpSocket(0);
            } else {
                socket = new PlainSocket();
            }
        }

        long start_time = System.currentTimeMillis();
        final int TIME_OUT = 6000;
        boolean timeout = false;

        // タイムアウトまで200msec間隔でリトライする
        while (!timeout) {
            final long now = System.currentTimeMillis();
            // The deadline is checked before each attempt, so an open call already running when 6
            // s pass still completes. With 200 ms sleeps, roughly 30 attempts fit, depending on
            // how long each open takes.
            if (start_time + TIME_OUT < now) {
                start_time = now;
                timeout = true;
            }

            if (timeout) {
                CanonLog.error("time is over...... could not open socket.");
                return -1;
            }

            if (socket.open(ip_address) == 0) {
                opened = true;
                return 0;
            }

            CanonLog.debug("opening socket......");
            DateUtils.sleep(200);
        }
        return -1;
    }

    /**
     * [ソケットを閉じる]<br>
     * ソケットが作成されていない場合は何もしません。
     */
    public final void close() {
        if (socket != null) {
            socket.close();
            // Clearing opened makes a later open build a fresh socket instead of returning early.
            opened = false;
        }
    }

    public final int sendCommand(int target) {

        if (!opened || socket == null) {
            // Refuses to write to a socket that was never opened or has been closed.
            throw new IllegalStateException("should open socket!");
        }

        StringBuffer command_buffer = new StringBuffer();
        StringBuffer response_buffer = new StringBuffer();

        // 1. ターゲットに合わせたコマンドを発行する
        int status = 0;
        try {
            command = new CLSSMakeCommand();
            String command_text;

            // Targets are single bits. Targets 1, 2 and 4 request capabilities with services 0, 1
            // and 10. Targets 8 and 16 request configuration with services 0 and 1. These pairs
            // must stay in step with the mapping in parseResponse.
            if (target == 1) {
                command_text = command.getGetCapability(0);
            } else if (target == 2) {
                command_text = command.getGetCapability(1);
            } else if (target == 4) {
                command_text = command.getGetCapability(10);
                CanonLog.info("eis getCommand : " + command_text);
            } else if (target == 8) {
                command_text = command.getGetConfigration(0);
            } else if (target == 16) {
                command_text = command.getGetConfigration(1);
            } else {
                throw new IllegalArgumentException("invalid target bit was specified.");
            }
            // A null command becomes empty, which step 2 treats as nothing to send; step 3 still
            // waits for a reply.
            if (command_text == null) {
                command_text = "";
            }
            command_buffer.append(command_text);

        } catch (CLSS_Exception e) {
            CanonLog.error("failed to create command: " + e.toString());
            status = -2;
        }
        if (status != 0) {
            return status;
        }

        // 2. 構築したコマンドをターゲットのエンドポイントへ送信
        {
            status = 0;
            String command = command_buffer.toString();
            if (command.equals("")) {
                CanonLog.debug("no need to send command");
            } else {
                byte[] bytes = DateUtils.stringToBytes(command);
                int write = socket.write(bytes, 0, bytes.length);

                // A short write counts as failure; the remainder is never retried.
                if (write < bytes.length) {
                    CanonLog.error("failed to write the entire command......");
                    status = -2;
                }
            }
        }
        if (status != 0) {
            return -2;
        }

        // 3. (2.) で送信したリクエストに対するレスポンスをソケットから読み出す
        {
            CommSocket chmpSocket = socket;
            // If no reply was parsed within the window, for example because every read returned
            // null, the result stays -3.
            int parse_status = -3;

            long start_time = System.currentTimeMillis();
            final int TIME_OUT = 3000;
            boolean timeout = false;

            while (!timeout) {
                final long now = System.currentTimeMillis();
                if (start_time + TIME_OUT < now) {
                    start_time = now;
                    timeout = true;
                }

                if (timeout) {
                    // 最後の解析結果を返す（一度も解析していなければ -3）
                    CanonLog.error("time is over...");
                    status = parse_status;
                    break;
                }

                // read may return null, in which case the loop tries again at once, without
                // sleeping, until the 3 s deadline.
                byte[] result_byte = chmpSocket.read();

                if (result_byte == null) {
                    CanonLog.warn("read response was null......");
                    continue;
                }

                String received_str = "";
                try {
                    received_str = new String(result_byte, 0, result_byte.length, "UTF-8");
                    // Replies that do not match (-2 or -4) are dropped and reading continues, so a
                    // stray reply does not end the exchange. If the deadline passes, the last such
                    // code is returned.
                    parse_status = parseResponse(received_str, target);
                    if (parse_status != 0) {
                        continue;
                    }
                    response_buffer.append(received_str);
                    break;
                } catch (UnsupportedEncodingException e) {
                    // After a decoding failure, the loop keeps reading and parse_status keeps its
                    // previous value.
                    CanonLog.error("failed to parse..." + e.toString());
                }
            }
        }
        if (status != 0) {
            return status;
        }

        // 4. 最終的に文字列バッファに読み取ったレスポンスを書き込み、メンバ変数内部に格納して返す
        switch (target) {
        case 1:
            capabilityResponse = response_buffer.toString();
            break;
        case 2:
            capabilityResponse1 = response_buffer.toString();
            break;
        case 4:
            capabilityResponse4 = response_buffer.toString();
            break;
        case 8:
            capabilityResponse8 = response_buffer.toString();
            break;
        case 16:
            capabilityResponse16 = response_buffer.toString();
            break;
        default:
            // Targets that reach this point were already accepted in step 1, which rejects all
            // other values.
            throw new IllegalArgumentException("unsupported type of capability!");
        }

        return 0;
    }

    /**
     * レスポンスが要求したターゲットに対するものかを判定します。
     *
     * @return 0=一致 / -2=対象外または解析失敗 / -4=不一致
     */
    public static int parseResponse(@NonNull String response, int currentTarget) {
        try {
            CLSSResponseInfo response_info = new CLSSResponseCommon(response);
            int operationID = response_info.operationID;
            int serviceType = response_info.serviceType;

            final int target;
            // Operation IDs 1 and 2 map services to the capability targets, and 3 and 4 map them
            // to the configuration targets. For example, operation 3 with service 1 gives 16.
            if ((operationID == 1) || (operationID == 2)) {
                if (serviceType == 0) {
                    target = 1;
                } else if (serviceType == 1) {
                    target = 2;
                } else if (serviceType == 10) {
                    target = 4;
                } else {
                    target = 0;
                }
            } else if ((operationID == 3) || (operationID == 4)) {
                if (serviceType == 0) {
                    target = 8;
                } else if (serviceType == 1) {
                    target = 16;
                } else {
                    target = 0;
                }
            } else {
                target = 0;
            }

            if (target == 0) {
                // 対象とするレスポンスではなかった場合
                CanonLog.debug("[other response] operation: " + operationID + ", service: " + serviceType);
                // A reply that CLSSResponseCommon fails to parse also returns -2, so sendCommand
                // treats both cases alike.
                return -2;
            } else if (currentTarget == target) {
                return 0;
            } else {
                CanonLog.error("mismatch request and response...");
                return -4;
            }

        } catch (CLSS_Exception e) {
            CanonLog.error(e.toString());
            return -2;
        }
    }
}
