/*
 * Holds one TopIR image frame (capture timestamp, size fields and pixel bytes) and packs it into a
 * single big-endian byte array through toBytes. Both constructors set the inherited type field to
 * the TOPIR_IMG share type, and toBytes writes that type first in the packed record. The getters
 * and setters only store values. Nothing checks that width, height, stride, imageDataLength and
 * the array agree, so callers must keep them consistent before serializing.
 */
package com.qualefen.coreservice.client.ashmem;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TopIRImageBean extends BaseShareMemBean {

    // 图片采集时的中断戳
    private long timeStamp;
    // topir 图片类型
    private int type_size;
    // 图片的宽，即图片数据按行存储时每行数据量
    private int width;
    // 图片的高，即图片数据按列存储的数据量
    private int height;
    // 图片有效数据所占的字节数
    private int stride;
    //图片数据的长度
    private int imageDataLength;
    //图片数组
    private byte[] imageData;

    /**
     * Empty frame for filling in through the setters; only the share type is preset.
     */
    public TopIRImageBean() {
        type = ShareDataType.TOPIR_IMG.getType();
    }

    /**
     * Keeps the given array reference as it is, so later changes to that array show up in toBytes.
     */
    public TopIRImageBean(long timeStamp, int type_size,
                          int width, int height,
                          int stride, int imageDataLength,
                          byte[] imageData) {
        type = ShareDataType.TOPIR_IMG.getType();
        this.timeStamp = timeStamp;
        this.type_size = type_size;
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.imageDataLength = imageDataLength;
        this.imageData = imageData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType_size() {
        return type_size;
    }

    public void setType_size(int type_size) {
        this.type_size = type_size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }

    public int getImageDataLength() {
        return imageDataLength;
    }

    public void setImageDataLength(int imageDataLength) {
        this.imageDataLength = imageDataLength;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * The layout is int type, long timeStamp, then five ints (type_size, width, height, stride,
     * imageDataLength), which makes a 32-byte header, followed by the raw image bytes.
     * DataOutputStream writes every number big-endian, so a 1000-byte image yields 1032 bytes. On
     * any exception, including a null imageData, the error is logged and null is returned, so
     * callers must check the result.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeInt(type);
            dos.writeLong(timeStamp);
            dos.writeInt(type_size);
            dos.writeInt(width);
            dos.writeInt(height);
            dos.writeInt(stride);
            dos.writeInt(imageDataLength);

            // The payload length comes from the array itself, not from imageDataLength, so the
            // header value describes the payload only if the caller set the two to agree.
            dos.write(imageData, 0, imageData.length);
            Log.d("TopIRImageBean","toBytes imageData length=" + imageData.length);
            return baos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TopIRImageBean", "beanToStream:e: " + e.getMessage());
            return null;
        }finally {
            // The finally block runs after toByteArray has already copied the buffer, so closing
            // the streams does not affect the returned array.
            close(dos);
            close(baos);
        }

    }

    @Override
    public String toString() {
        return "TopIRImageBean{" +
                "type=" + type +
                "timeStamp=" + timeStamp +
                "type_size=" + type_size +
                ", width=" + width +
                ", height=" + height +
                ", stride=" + stride +
                ", imageDataLength=" + imageDataLength +
                ", imageData=" + Arrays.toString(imageData) +
                '}';
    }

    /**
     * Closes when the argument is non-null, and prints and swallows an IOException so the finally
     * block in toBytes finishes without throwing.
     */
    public void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
