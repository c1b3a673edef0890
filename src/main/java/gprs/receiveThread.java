/*
 * Serves one socket connection on its own thread: each read of up to 1024 bytes is taken as one
 * frame and collected until a 41-character frame, a frame containing '#', or end of stream. Other
 * frames must be 38 characters, or the batch is not stored. A passing batch goes to Biz, "SUCCESS"
 * is sent back only when it is stored, and the socket is closed in finally.
 */
package gprs;

import biz.Biz;
import biz.IBiz;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

public class receiveThread extends Thread {
	Socket client;
	OutputStream os;
	
	public receiveThread(Socket socket) {
		this.client = socket;
	}
	IBiz biz = new Biz();
	int frameId=0;
	@Override
	public void run() {
		try {
			// 客户端会话
			InputStream is = client.getInputStream();
			os = client.getOutputStream();

			byte[] buffer = new byte[1024];
			int len = -1;
			System.out.println("start reading...");
			ArrayList<String> list = new ArrayList<String>();

			while ((len = is.read(buffer)) != -1) {
				String text = new String(buffer, 0, len);
				System.out.println(text);
				
				if(text.length()==41)
				{list.add(text);break;}	
				
				if(text.contains("#")){
					// Drops the last character, expected to be the '#' terminator.
					text=text.substring(0,text.length()-1);
					list.add(text);
					break;
				} else {
					// A non-digit third character throws, ending the session through the outer
					// catch without inserting.
					frameId = Integer.parseInt(text.substring(2,3)); // 帧ID取第3个字符
					
					checkText(text);
					list.add(text);
				}
			}
			System.out.println(new Date(System.currentTimeMillis()));

			if (flag) {
				System.out.println("insert");
				 insert(list);
			} else
				System.out.println("error");
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close(); // 会话结束，关闭连接及其流
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	boolean flag = true;

	private void checkText(String text) {
		// 只检查长度
		System.out.println("length:"+ text.length());
		 if(text.length() != 38){
			flag = false;
			System.out.println("data error");
		}
		
	}

	private void insert(ArrayList<String> list) throws IOException {
		if (biz.insert(list)) {
			os.write("SUCCESS".getBytes());
			os.flush();
		}
		System.out.println("read finish..." + new Date(System.currentTimeMillis()));// 完成接收
	}

}
