package server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import quickfix.Acceptor;
import quickfix.DefaultMessageFactory;
import quickfix.MemoryStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;

/**
 * Starts the FIX acceptor with GradFIXApplication: the settings come from the file named on the
 * command line, else from gradfix.cfg shipped with the server. It serves until the process is
 * stopped.
 */
public class GradFIXServer 
{
	public static void main(String[] args) throws Exception 
	{
		final Acceptor acceptor = start(args);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				acceptor.stop();
			}
		});
		new CountDownLatch(1).await();
	}

	static Acceptor start(String[] args) throws Exception 
	{
		InputStream in = args.length > 0 ? new FileInputStream(args[0]) : GradFIXServer.class.getResourceAsStream("/gradfix.cfg");
		SessionSettings settings = new SessionSettings(in);
		Acceptor acceptor = new SocketAcceptor(new GradFIXApplication(), new MemoryStoreFactory(), settings,
				new ScreenLogFactory(settings), new DefaultMessageFactory());
		acceptor.start();
		return acceptor;
	}
}
