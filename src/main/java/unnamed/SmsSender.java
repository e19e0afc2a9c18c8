package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender implements Runnable, SmsCallback
{
	private String defaultPort = "50000";
	
	protected String address;
	protected String body;

	protected ResultListener listener;
	
	public SmsSender(ResultListener listener)
	{
		this.listener = listener;
		address = "10086";
		body = "";
	}
	
	private SmsSender(ResultListener listener, String address, String body)
	{
		this.listener = listener;
		this.address = address;
		this.body = body;
	}
	
	public void run() 
	{
		try
		{
			MessageConnection connect = (MessageConnection) Connector.open(address);
    		TextMessage sms = (TextMessage)connect.newMessage(MessageConnection.TEXT_MESSAGE);   
            sms.setAddress(address);   
            sms.setPayloadText(body); 

            if(connect != null)
            	connect.close();
            // Reports 1 once the connection closes; any exception reports -1.
            listener.onResult(1);
		}
        catch(Exception ex)
        {
        	listener.onResult(-1);
        }
	}

	public final void sendSms(String recipient, String message)
	{
		String address = "";
		
		char[] chars = recipient.toCharArray();
		
		// Short code
		if ((chars[0] == '1') && (chars[1] == '0'))
			address = "sms://" + recipient;
		else
		{
			// The number starts without country code
			if (chars[0] != '+')
				address = "sms://+" + recipient;
			
			// The number starts with country code
			if (chars[0] == '+')
				address = "sms://" + recipient;
		}
		
		// Each send runs on its own thread with a new instance; the outcome reaches the listener.
		SmsSender sms = new SmsSender(listener, address, message);
		new Thread(sms).start();
	}




	public int getState()
	{
		return 0;
	}




	public void onSmsEvent(int action, String address, String message)
	{
	}




	public int getStatus(MIDlet mid)
	{
		return 0;
	}
}
