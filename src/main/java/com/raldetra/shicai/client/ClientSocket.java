/*
 * Keeps one TCP connection to the server at Constants.SERVER_IP and SERVER_PORT and exchanges JSON
 * text over it. Constructing an instance starts two threads. A connect thread opens the socket,
 * sends a login message built from the user data in SharedPreferencesUtil, then sends heartbeats
 * until isRun is cleared. A receiver thread keeps polling the input stream and hands each {...}
 * segment to the registered callback. The socket, streams, receiver thread, preferences helper and
 * callback are static, so every instance and every static send method share them; stop() logs out
 * and closes them.
 */
package com.raldetra.shicai.client;

import android.content.Context;

import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSocket {

	/**
	 * Static, so a new ClientSocket replaces the connection that stop, isServerClose and the send
	 * methods all use.
	 */
	private static  Socket mSocket = null;  
    private static InputStream in = null;  
    private static OutputStream out = null;  
    /**
     * Set by the constructor; stop interrupts it to end its polling loop.
     */
    private static Thread mReciverThread = null; 
    /**
     * Preferences helper for user_uid, user_nickName and user_headImg. It is set only in the
     * constructor, so static calls such as stop need an instance to have been created first.
     */
    private static SharedPreferencesUtil util;
    public final static long SEND_TIME = 1000;		//网络休眠时间
    public final static long HEART_TIME = 3000;//循环时间
    /**
     * Cleared by stop to end the heartbeat loop; the constructor sets it back to true.
     */
    public static boolean isRun = true;		//发送网络是否终止
	private String serverUrl = null;				//服务器URL
    private int serverPort = 0;					//服务器的端口号
    /**
     * Holds received text that has not yet formed a complete {...} segment; only
     * readFromInputStream touches it.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Time of the last heartbeat in milliseconds; connect resets it after each heartbeat.
     */
    private long mHeartTime = 0;//心跳包时间
	/**
	 * Static, so all instances share one callback. It is invoked on the receiver thread, not the
	 * UI thread.
	 */
	private static OnSocketRecieveCallBack mOnSocketRecieveCallBack;
    
    public interface  OnSocketRecieveCallBack{
    	public void OnRecieveFromServerMsg(String msg);
    }
    
    /**
     * 获取Socket
     * @return
     */
    public  static Socket getmSocket(){
    	return mSocket;
    }
    
    
    /** 子线程：启动连接线程  
     *  
     */  
    class  ConnectThread  extends  Thread  
    {  
        @Override  
        public  void  run()  
        {  
            connect();    
        }  
        /** 初始化网络连接  
         *      
         */  
        public void connect(){  
            try  
            {     
                // Blocks until connected or failed; UnknownHostException and IOException end this
                // thread after printing, with no retry.
                mSocket = new  Socket ( InetAddress.getByName( serverUrl ), serverPort);   
                Socket socket = mSocket;
                in = mSocket .getInputStream();   
                out = mSocket .getOutputStream();   
                mHeartTime = System.currentTimeMillis();
                // After login the loop checks the clock continuously. With the 3000 ms threshold
                // plus the 1000 ms sleep before the reset, heartbeats go out about every 4
                // seconds.
                if ( mSocket .isConnected())  {
                	//登录
					sendMessage("login", util.getString("user_uid", ""), 
							util.getString("user_nickName", ""),
							util.getString("user_headImg", ""),
							"",DateUtil.getTime());
                	while (isRun) {
						// Math.abs keeps the test working if the clock moves backwards.
						if (Math.abs(mHeartTime - System.currentTimeMillis()) > HEART_TIME) {//每3秒发一次心跳包
							//心跳包
							sendMessage("heart", util.getString("user_uid", ""), 
									util.getString("user_nickName", ""),
									util.getString("user_headImg", ""),
									"heart",DateUtil.getTime());
							Thread.sleep(SEND_TIME);
							mHeartTime = System.currentTimeMillis();
							// isConnected() stays true once connected: this connection is gone once
							// stop() closed it (a newer one may be open) or the urgent byte after the
							// heartbeat can no longer be written. (A bare stop() is Thread.stop().)
							if (socket.isClosed()) {
								break;
							}
							// A failed urgent-data probe means the peer is gone. The static stop
							// then clears isRun, so the loop ends after this pass.
							if (isServerClose()) {
								ClientSocket.stop();
							}
						}
					}
                }
            }  
            catch  (UnknownHostException  e)  
            {  
                e.printStackTrace();   
            }  
            catch  (IOException  e)  
            {  
                e.printStackTrace();   
            } catch (InterruptedException e) {
				e.printStackTrace();
			} 
        }  
         
    }  
    
    /** 子线程：启动接收线程  
     *  
     */  
    public  ClientSocket (Context context )  
    {  
    	   this.serverUrl = Constants.SERVER_IP;  
           this.serverPort = Constants.SERVER_PORT;
           util = SharedPreferencesUtil.getInstance(context);
           isRun = true;
        /** 连接服务器  
         *   
         */  
        (new  ConnectThread()).start();   
         
        // Polls without pause until interrupted. It starts at once, before the connect thread has
        // set mSocket, and does nothing until then.
        mReciverThread = new  Thread ()  
        {  
            @Override  
            public  void  run()  
            {  
                while (!this .isInterrupted())  
                    reciverMsgFromServer();   
                     
            }  
        };  
        mReciverThread.start();   
    }  
     
    /** 接收来自服务器的消息  
     *   
     */  
    private void reciverMsgFromServer(){  
        // Skips reading until the socket exists and its input side is open; errors from a closed
        // stream are caught in readFromInputStream.
        if (mSocket != null  && mSocket .isConnected())  
        {  
            if (!mSocket .isInputShutdown() && in != null)  
            {     
                try   
                {   
                    readFromInputStream();    
                }   
                catch  (Exception  e)  
                {   
                    e.printStackTrace();   
                }   
            }   
        }   
    }  
     
    /** Server消息读取线程  
     *   
     */  
    public  void  readFromInputStream()   
    {  
        try  
        {   
        	//读取服务器返回信息，IOException： 如果在读取数组时发生 I/O 错误
        	byte[] datas = new byte[in.available()];  
                in.read(datas);  
                String result = new String(datas); //转化 字节数组为字符串  
                buffer.append(result.trim());
                // When this is called on the receiver thread the state is RUNNABLE, so parsing
                // runs. A call from another thread while the receiver is not running only appends
                // to the buffer.
                if (mReciverThread.getState().equals(Thread.State.RUNNABLE)) { //检测 子线程状态
                	while(buffer.length()>0){
            			// A segment runs from the first "{" to the first "}", so each message must
            			// be a JSON object without nested braces. For the buffer {"a":1}{"b":2},
            			// the first pass delivers {"a":1} and deletes it, and the second pass
            			// delivers {"b":2}.
            			int k1 = buffer.indexOf("{", 0); //寻找子字段
            			int k2 = buffer.indexOf("}", 0);
            			if(k1 != -1 && k2 != -1)
            			{
            				String tmpBuffer = buffer.substring(k1,k2+1);
            				//逻辑处理方法
            				//跟新UI，逻辑处理
            				if (null != mOnSocketRecieveCallBack) {
								mOnSocketRecieveCallBack.OnRecieveFromServerMsg(tmpBuffer);
							}
            				buffer.delete(k1,k2+1);
            				// Re-trims so whitespace between messages does not build up at the
            				// front.
            				buffer = new StringBuffer(buffer.toString().trim());
            			} else{
            				// A "{" without its "}" stays in the buffer until more data arrives.
            				break;
            			}
            		}
				}
        } catch (Exception e)   
        {   
            e.printStackTrace();   
        }     
    }  
     
    /** 停止Socket连接  
     *   
     */  
    public static void stop()   
    {  
    	// Clearing isRun first makes the heartbeat loop end after its current pass.
    	isRun = false;
    	if (mSocket != null && mSocket.isConnected()) {
    		// The logout message is written before the streams close, since it needs the open
    		// output stream.
    		sendMessage("loginout", util.getString("user_uid", ""), 
					util.getString("user_nickName", ""),
					util.getString("user_headImg", ""),
					"",DateUtil.getTime());
		}
        if  ( mReciverThread != null )   
        {  
            mReciverThread.interrupt();   
        }   
        // Each close has its own try, so a failure closing one stream still lets the others and
        // the socket close.
        try   
        {  
            if (out != null)  
                out.close();   
        }   
        catch  (IOException  e)  
        {  
            e.printStackTrace();   
        }   
        try   
        {  
            if (in != null)  
                in.close();   
        }   
        catch  (IOException  e)  
        {  
            e.printStackTrace();   
        }   
         
        try   
        {  
            if (  mSocket != null && !mSocket .isClosed())  
                mSocket .close();   
        }   
        catch  (IOException  e)  
        {  
            e.printStackTrace();   
        }   
         
    }  
	
	/**
	 *  投资信息
	 * @param mtype 发送请求类型
	 * @param userid 用户ID
	 * @param nickname 用户昵称
	 * @param img 用户头像
	 * @param content 消息内容
	 */
	public static void sendMessage(String mtype,String userid,String nickname,String img,Object content,String datetime){
		try {
			// A fresh writer wraps the shared stream on every call and is flushed but not closed,
			// because closing it would also close the socket's output stream. out must already
			// have been set by the connect thread.
			OutputStreamWriter writer = new OutputStreamWriter(out);
			JSONObject param = new JSONObject();
			param.put("mtype", mtype);
			param.put("userid", userid);
			param.put("nickname", nickname);
			param.put("img", img);
			param.put("content", content);
			param.put("datetime", datetime);
			// No separator is written; each message is just one JSON object per write.
			writer.write(param.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享活动信息
	 * @param mtype 发送请求类型
	 * @param userid 用户ID
	 * @param nickname 用户昵称
	 * @param img 用户头像
	 * @param datetime 发送时间
	 */
	public static void sendActivityMessage(String mtype,String userid,String nickname,
			String img,Object content,String maxscore,String price,String probability,String dream,String datetime){
		// Follows the same pattern as sendMessage, with maxscore, price, probability and dream
		// fields added.
		try {
			OutputStreamWriter writer = new OutputStreamWriter(out);
			JSONObject param = new JSONObject();
			param.put("mtype", mtype);
			param.put("userid", userid);
			param.put("nickname", nickname);
			param.put("img", img);
			param.put("content", content);
			param.put("maxscore", maxscore);
			param.put("price", price);
			param.put("probability", probability);
			param.put("dream", dream);
			param.put("datetime", datetime);
			writer.write(param.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 一元最新中奖
	 * @param mtype 发送请求类型
	 * @param userid 用户ID
	 * @param nickname 用户昵称
	 * @param img 用户头像
	 * @param datetime 发送时间
	 */
	public static void sendMessage(String mtype, String userid, String nickname, String img,String id,String perprice,String count,String msg,
			String type,String datetime) {
		// Follows the same pattern, with id, perprice, count, msg and type fields in place of
		// content.
		try {
			OutputStreamWriter writer = new OutputStreamWriter(out);
			JSONObject param = new JSONObject();
			param.put("mtype", mtype);
			param.put("userid", userid);
			param.put("nickname", nickname);
			param.put("img", img);
			param.put("id", id);
			param.put("perprice", perprice);
			param.put("count", count);
			param.put("msg", msg);
			param.put("type", type);
			param.put("datetime", datetime);
			writer.write(param.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 晒单页面
	 * @param mtype 发送请求类型
	 * @param userid 用户ID
	 * @param nickname 用户昵称
	 * @param img 用户头像
	 * @param time 晒单time
	 */
	public static void sendMessage(String mtype, String userid, String nickname, String img,Object content,String time,
			String datetime) {
		// This seven-parameter overload adds a time field. Login, heartbeat and logout pass six
		// arguments and so use the first sendMessage.
		try {
			OutputStreamWriter writer = new OutputStreamWriter(out);
			JSONObject param = new JSONObject();
			param.put("mtype", mtype);
			param.put("userid", userid);
			param.put("nickname", nickname);
			param.put("img", img);
			param.put("content", content);
			param.put("time", time);
			param.put("datetime", datetime);
			writer.write(param.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 主页最新投资
	 * @param mtype 发送请求类型
	 * @param userid 用户ID
	 * @param nickname 用户昵称
	 * @param img 用户头像
	 * @param aspect 活动宽高比
	 * @param tag 商家Tag
	 */
	public static void sendIMGMessage(String mtype,String userid,String nickname,String img,Object content,
			String datetime,String tag,String aspect){
		// Follows the same pattern, with tag and aspect fields added after datetime.
		try {
			OutputStreamWriter writer = new OutputStreamWriter(out);
			JSONObject param = new JSONObject();
			param.put("mtype", mtype);
			param.put("userid", userid);
			param.put("nickname", nickname);
			param.put("img", img);
			param.put("content", content);
			param.put("datetime", datetime);
			param.put("tag", tag);
			param.put("aspect", aspect);
			writer.write(param.toString());
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器是否已经断开连接
	 * 
	 * @return true 服务器断开 false 服务器连接正常
	 */
	public static Boolean isServerClose() {
		try {
			if (null != mSocket ) {
				// sendUrgentData throws once the connection can no longer be written. Any
				// exception therefore reports the server as closed, as a null socket does.
				mSocket .sendUrgentData(0);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信
			} else {
				return true;
			}
			return false;
		} catch (Exception se) {
			return true;
		}
	}
	
	/**
	 * Instance getter for the static callback, so it returns whatever was set last through the
	 * static setter.
	 */
	public OnSocketRecieveCallBack getOnSocketRecieveCallBack() {
		return mOnSocketRecieveCallBack;
	}


	public static void setOnSocketRecieveCallBack(
			OnSocketRecieveCallBack msOnSocketRecieveCallBack) {
		mOnSocketRecieveCallBack = msOnSocketRecieveCallBack;
	}

}
