/*
 * Streams an upgrade image from an app asset to an ObdDevice in 1152-byte chunks that the device
 * requests by index. run sends ATOBDUPGRADE, then polls readRaw: the first start reply triggers
 * one ATCONFIRMED, and a reply holding the decrypted native marker reports success to the
 * listener. Each 4-byte reply is a chunk request that openChunk, readChunk and concat answer with
 * an AT, index, data, CR LF frame.
 */
package com.ixsalor.zyobd.timer;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.listener.UpgradeCallbackListener;
import com.ixsalor.zyobd.util.DesCipher;
import com.ixsalor.zyobd.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class UpgradeThread extends Thread {
    protected static final String TAG = UpgradeThread.class.getName();
    protected ObdDevice device;
    protected boolean running = true;
    protected String response = null;
    protected boolean confirmPending = false;
    protected boolean sending = true;
    /**
     * Stays true until the first start reply, so ATCONFIRMED goes out only once.
     */
    protected boolean awaitingStart = true;
    /**
     * Poll pause in milliseconds: 200 during the handshake, 10 once chunks are requested.
     */
    protected int delay = 200;
    protected Context context; // 上下文
    protected int limit = 0;
    /**
     * Count from the last read in readChunk; -1 means the offset is at or past the asset's end,
     * which makes that frame the last.
     */
    protected int bytesRead = 0;
    protected UpgradeCallbackListener listener;
    protected DesCipher cipher;


    public UpgradeThread(ObdDevice device, Context context, UpgradeCallbackListener listener) {
        super();
        this.device = device;
        this.context = context;
        this.listener = listener;

        cipher = new DesCipher();
    }

    @Override
    public void run() {
        device.sendCommand("ATOBDUPGRADE"); // 第一次发给设备的升级命令

        while (running){
            byte[] responseBytes=null;
            // responseBytes stays null when nothing was read, which skips the chunk step.
            response = device.readRaw();
            if(response != null){
                responseBytes = response.getBytes();
                if (responseBytes.length>3) {
                    OBDAPI.logWriter.print("read :"+response);
                }

                if (response.contains("ATOBDUPGRADE") && awaitingStart) {
                    confirmPending = true;
                    awaitingStart = false;
                } else if((response.contains("U") || response.contains(cipher.decrypt(getUpgradeJNI(3008)))) && awaitingStart){
                    confirmPending = true;
                    awaitingStart = false;
                }
                // Not gated by awaitingStart, so each reply with the marker calls the listener
                // again.
                if (response.contains(cipher.decrypt(getUpgradeJNI(3008)))) {
                    listener.callUpgradeBack(true);
                }
            }

            if (confirmPending) {
                device.sendCommand("ATCONFIRMED");
                confirmPending = false;
            }

            if (responseBytes != null && responseBytes.length == 4) {
                // The index is little-endian: bytes 0x03 0x01 give 3 + 256 = 259, so the offset is
                // 259 * 1152 = 298368.
                int count = (responseBytes[0] & 0xFF) + ((responseBytes[1] & 0xFF) << 8);
                OBDAPI.logWriter.print("count:"+count);
                int i = count * 1152;
                // 65 and 84 are ASCII A and T; the tail is CR LF.
                byte[] head = new byte[] { 65, 84, responseBytes[0],
                        responseBytes[1] };
                byte[] tail = new byte[] { 13, 10 };
                // Always 1152 bytes, zero-padded if the asset ends early, so each frame is 1158
                // bytes.
                byte[] body = openChunk(i);
                delay = 10;
                byte[] frame;
                if (sending) {
                    // The last frame carries index bytes 0xFF 0xFF, and running is cleared so the
                    // loop ends after this pass.
                    if ((i < limit) || (bytesRead == -1)) {
                        head[2] = -1;
                        head[3] = -1;
                        frame = concat(head, body, tail);
                        OBDAPI.logWriter.print("montageBuf length:"+frame.length);
                        device.sendBytes(frame);
                        sending = false;
                        running = false;
                    }else{
                        frame = concat(head, body, tail);
                        device.sendBytes(frame);
                    }

                }
            }

            try {
                sleep(delay);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the 1152-byte chunk at the given offset of the upgrade asset.
     *
     * @param i
     *            byte offset of the chunk
     * @return byte[]
     */
    private byte[] openChunk(int i) {
        // Reopens the asset, named by application meta-data system.bin_key, for every chunk, so
        // readChunk skips from its start.
        AssetManager assetManager = this.context.getResources().getAssets();

        InputStream bin = null;
        try {
            bin = assetManager.open(Tools.readMetaDataFromApplication(context,"system.bin_key"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return readChunk(bin, i);
    }

    private byte[] readChunk(InputStream bin, int i) {
        byte[] chunk = null;
        try {
            chunk = new byte[1152];
            // An IOException here leaves bytesRead from the previous chunk and returns the zero
            // buffer.
            bin.skip(i);
            bytesRead = bin.read(chunk);
            bin.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return chunk;
    }

    /**
     * Concatenates head, body and tail into one array.
     *
     * @param head
     *            byte[]
     * @param body
     *            byte[]
     * @param tail
     *            byte[]
     * @return byte[]
     */
    private static byte[] concat(byte[] head, byte[] body, byte[] tail) {
        byte[] temp = new byte[head.length + body.length];
        System.arraycopy(head, 0, temp, 0, head.length);
        System.arraycopy(body, 0, temp, head.length, body.length);
        byte[] frame = new byte[temp.length + tail.length];
        System.arraycopy(temp, 0, frame, 0, temp.length);
        System.arraycopy(tail, 0, frame, temp.length, tail.length);
        return frame;
    }


    /**
     * Its result for 3008, decrypted by cipher, is the success marker matched in run.
     */
    private static native String getUpgradeJNI(int num);
}
