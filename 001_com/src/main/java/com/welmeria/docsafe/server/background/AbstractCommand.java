/*
 * Builds a command for one client and sends it over SSL: getCommant creates a command with its ID
 * and module, the caller sets the target ip (and optionally port, time, description, status and a
 * receiver), then sendCommand opens the socket, writes the command XML and, if a receiver is set,
 * reads the client's reply. The reply is read to end of stream, parsed into a T_S_COMMAND and
 * passed with the same input stream to the receiver. Connection attempts are retried, and a
 * command that cannot connect raises an exception with a localized message.
 */
package com.welmeria.docsafe.server.background;

import com.welmeria.docsafe.server.background.recordtime.T_S_COMMAND;
import com.welmeria.docsafe.server.util.DocsafeUtility;
import com.welmeria.docsafe.server.util.I18nUtil;
import com.welmeria.docsafe.server.util.SysConfigUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.net.ssl.SSLSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import com.welmeria.docsafe.shared.Constant;

/**
 * 通过SSL向客户端发送命令
 */
public class AbstractCommand {

    private static final Log log = LogFactory.getLog(AbstractCommand.class);

    /**
     * 发送命令的IP
     */
    private String ip;

    /**
     * 发送命令的端口
     */
    private int port;

    /**
     * 现在的命令类型
     */
    private int currentCommandType;

    /**
     * 接收器
     */
    private CommandReceiver receiver;

    /**
     * 命令发送内容字段
     */
    private String time = "";

    /**
     * Together with time, these fields fill the elements of the XML built by getCommendXML and
     * start as empty strings.
     */
    private String commandID = "";

    private String module = "";

    private String desc = "";

    private String stauts = "";

    private String commandModel =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<T_R_COMMAND>\n"
        + "<C_RecordTime></C_RecordTime>\n"
        + "<C_CommandID></C_CommandID>\n"
        + "<C_Module></C_Module>\n"
        + "<C_Descr></C_Descr>\n"
        + "<C_Status></C_Status>\n"
        + "</T_R_COMMAND>";

    public AbstractCommand() {
        super();
    }

    /**
     * 获取不同命令的结构
     * @param type 命令类型
     * @return 未知类型时返回null
     */
    public static AbstractCommand getCommant(int type) {
        // The command ID is the decimal text of type; the four listed command types all use module
        // mdtrans, and any other type yields null, which a caller has to handle.
        AbstractCommand abstractCommand = new AbstractCommand();
        abstractCommand.setCommandID(String.valueOf(type));
        switch (type) {
        case Constant.COMMAND_SHUTDOWN:
            abstractCommand.setModule("mdtrans");
            return abstractCommand;
        case Constant.COMMAND_RESTART:
            abstractCommand.setModule("mdtrans");
            return abstractCommand;
        case Constant.COMMAND_STOP:
            abstractCommand.setModule("mdtrans");
            return abstractCommand;
        case Constant.COMMAND_UNINSTALL:
            abstractCommand.setModule("mdtrans");
            return abstractCommand;
        default:
            return null;
        }
    }

    /**
     * 返回命令xml
     * @return xml
     * @throws IOException
     * @throws SAXException
     */
    public String getCommendXML() throws IOException, SAXException {

        // Field values are inserted as they are, without XML escaping, and a null field is written
        // as the text null.
        StringBuffer command = new StringBuffer();
        command.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        command.append("\n");
        command.append("<t_s_command>");
        command.append("\n");
        command.append("<c_time>");
        command.append(getTime());
        command.append("</c_time>");
        command.append("\n");
        command.append("<c_commandid>");
        command.append(getCommandID());
        command.append("</c_commandid>");
        command.append("\n");
        command.append("<c_module>");
        command.append(getModule());
        command.append("</c_module>");
        command.append("\n");
        command.append("<c_desc>");
        command.append(getDesc());
        command.append("</c_desc>");
        command.append("\n");
        command.append("<c_status>");
        command.append(getStauts());
        command.append("</c_status>");
        command.append("\n");
        command.append("</t_s_command>");

        return command.toString();
    }

    /**
     * 获取SSL连接
     * @return 连接失败5次后返回null
     * @throws Exception
     */
    private SSLSocket getSSLSocket() throws Exception {
        // Port 0 means unset, so the client listener port from system configuration is used and
        // kept for later calls.
        if (port == 0) {
            port = DocsafeUtility.string2Integer(SysConfigUtil.getSysConfig()
                                                              .getClientlistenerport());
        }
        log.info("ip=" + getIp() + " and port=" + port);
        SSLSocket socket = null;
        int count = 0;
        // 只有抛出异常时才计入重试次数
        while (count < 5) {
            // After each exception the loop sleeps 200 ms, so five failed attempts take about one
            // second before null is returned.
            try {
                socket = SslSocketFactory.getOnlyInstance()
                                         .createcSSLSocket(getIp(), port);
                if (socket == null) {
                    continue;
                }
                break;
            } catch (Exception e) {
                Thread.currentThread();
                Thread.sleep(200);
                count++;
            }
        }
        return socket;
    }

    static int count = 0;

    /**
     * 处理命令内容
     * @throws Exception
     */
    public void sendCommand() throws Exception {
        // 获取SSL连接
        SSLSocket socket = getSSLSocket();
        // A null socket means every counted connection attempt failed.
        if (socket == null) {
            throw new Exception(I18nUtil.getI18NString(
                    "AbstractCommand_sendCommand_error"));
        }
        try {
        // A 20000 ms read timeout bounds the wait for the reply; a client that neither answers nor
        // closes makes the read throw after 20 seconds.
        socket.setSoTimeout(1000 * 20);
        OutputStream os = new BufferedOutputStream(socket.getOutputStream());
        log.info("向客户端发送命令的xml:" + 
            getCommendXML());
        // Bytes are sent as UTF-8, matching the XML declaration.
        os.write(getCommendXML().getBytes("UTF-8"));
        os.flush();

        log.info("往服务器传送xml信息");

        InputStream is = new BufferedInputStream(socket.getInputStream());

        // Without a receiver the reply is never read and the socket is closed right after the
        // command is written.
        if (receiver != null) {
            // The header argument is evaluated first and reads the stream to its end, so
            // receiveData gets an input stream already at end of stream.
            receiver.receiveData(getClientResponseHeader(is), is);

        }

        os.close();
        is.close();
        } finally {
            // The socket is closed even when writing, reading or parsing fails; the exception
            // still propagates.
            socket.close();
        }

        log.debug("命令 " + getCommandID() + " 发送完毕!");

    }

    private T_S_COMMAND getClientResponseHeader(InputStream is) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
        int n = 1024;
        byte[] buf = new byte[n];
        // Reads until read returns -1; n is reused as the length, so a short read shrinks later
        // reads, for example after a 300-byte read each read asks for at most 300.
        while ((n = is.read(buf, 0, n)) > 0) {
            buffer.write(buf, 0, n);
        }
        byte[] data = buffer.toByteArray();

        // The reply is decoded as UTF-8 and trimmed before parsing, so surrounding whitespace does
        // not reach the parser.
        String xmlStr = new String(data, "utf-8");
        DataDigester digester = new DataDigester();
        T_S_COMMAND command = (T_S_COMMAND) digester.parse(new StringReader(
                    xmlStr.trim()));
        return command;
    }

    public String getCommandModel() {
        return commandModel;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCommandID() {
        return commandID;
    }

    public void setCommandID(String commandId) {
        this.commandID = commandId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getStauts() {
        return stauts;
    }

    public void setStauts(String stauts) {
        this.stauts = stauts;
    }

    public void setCommandModel(String commandModel) {
        this.commandModel = commandModel;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getCurrentCommandType() {
        return currentCommandType;
    }

    public void setCurrentCommandType(int currentCommandType) {
        this.currentCommandType = currentCommandType;
    }

    public CommandReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(CommandReceiver receiver) {
        this.receiver = receiver;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
