package com.welmeria.docsafe.server.background;

import com.welmeria.docsafe.server.background.recordtime.T_S_COMMAND;

import java.io.InputStream;

/**
 * 命令接收器
 */
public interface CommandReceiver {
    /**
     * 接收客户端发送反馈信息
     * @param header 客户端反馈情报
     * @param in 需要下发文件流
     * @throws Exception
     */
    public void receiveData(T_S_COMMAND header, InputStream in)
      throws Exception;
}
