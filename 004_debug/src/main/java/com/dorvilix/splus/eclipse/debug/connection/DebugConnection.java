/*
 * Wraps the default console connection so that, while the debug plugin is in debug mode, typed
 * code and commands are sent to a debug launch instead of being evaluated directly. Sending code
 * that way marks the debug engine busy. isEngineBusy adds that flag to the inherited busy state,
 * and the result sends openEditor and hover evaluation to the S-PLUS session. Hover text comes
 * from a listener registered on the session: it requests an evaluation, then polls until the
 * listener's callback stores the result.
 */
package com.dorvilix.splus.eclipse.debug.connection;

import com.dorvilix.splus.SplusDebugHandlerInterface;
import com.dorvilix.splus.SplusDebugListener;
import com.dorvilix.splus.eclipse.connection.DefaultConnection;
import com.dorvilix.splus.eclipse.debug.core.SplusDebugPlugin;
import com.dorvilix.splus.eclipse.debug.core.launching.SplusDebugLaunchDelegate;
import com.dorvilix.splus.eclipse.debug.core.model.SplusDebugManager;
import com.dorvilix.splus.eclipse.views.util.ConsoleHistoryDocument;

import java.rmi.RemoteException;

import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.swt.widgets.Display;

public class DebugConnection extends DefaultConnection {

	public DebugConnection(ConsoleHistoryDocument doc) throws Exception {
		super(doc);
		// Replaces the plugin-wide debug manager with one bound to this connection's session, so
		// the launch delegate, which starts that manager, works against the most recently
		// constructed connection.
		SplusDebugPlugin.getDefault().setDebugManager(m_splusSession);
		m_debugEngineBusy = false;
	}

	public SplusDebugManager getSplusDebugManager() {
		return new SplusDebugManager(m_splusSession);
	}

	/**
	 * Returns false for blank code or outside debug mode, so the caller evaluates normally.
	 * Otherwise it launches the code through the generated debug configuration on the UI thread
	 * and returns true, so the caller skips its own evaluation.
	 */
	private boolean hijackEvaluation(final String scode) {
		if (scode.trim().length() == 0 || SplusDebugPlugin.getDefault().getDebugMode() == false)
			return false;
		setDebugEngineBusy(true);
		Display.getDefault().syncExec(new Runnable() { public void run() {
			DebugUIPlugin.launchInBackground(SplusDebugLaunchDelegate.getDefaultConfiguration(scode), "debug");
		} });
		return true;
	}

	public void setDebugEngineBusy(boolean debugEngineBusy) {
		m_debugEngineBusy = debugEngineBusy;
	}

	public boolean isEngineBusy() {
        boolean engineBusy = super.isEngineBusy();
		if (SplusDebugPlugin.getDefault().getDebugMode() == false)
			return engineBusy;

		return m_debugEngineBusy || engineBusy;
	}

	public void writeEngineInput(String scode) {
		writeEngineInput(scode, false);
	}
	
	public void writeEngineInput(String scode, boolean dontHijack) {
		// With dontHijack set, code goes straight to the engine even in debug mode.
		if (!dontHijack && hijackEvaluation(scode)) return;
		super.writeEngineInput(scode);
	}

	public void sendCmd(String cmd) {
		if (hijackEvaluation(cmd)) return;
		super.sendCmd(cmd);
	}

	public void openEditor(String name) {
		// While busy, the editor is opened by evaluating Edit("name") invisibly on the session,
		// with the name escaped, instead of through the inherited path.
		if (isEngineBusy()) {
			try {
				m_splusSession.start();
				m_splusSession.doInvisibleEvaluate(0, "Edit(\"" + escapeSpecialCharacters(name) + "\")");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return;
		}
		
		super.openEditor(name);
	}

	public void setEscaped() {
		if (SplusDebugPlugin.getDefault().getDebugMode() == false) {
			super.setEscaped();
			return;
		}

		// In debug mode, escape becomes a stop request on the session instead of the inherited
		// handling.
		try {
			m_splusSession.start();
			m_splusSession.doStop(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public String getHoverText(String expression) {
		// Falls back to the inherited hover unless debug mode is on, the engine is busy and it is
		// not waiting for input.
		if (!SplusDebugPlugin.getDefault().getDebugMode() || !isEngineBusy() || wantsInput())
			return super.getHoverText(expression);
		
		return new HoverEvaluator(expression).getResult();
	}
	
	class HoverEvaluator implements SplusDebugListener {
		private String m_request;
		private String m_result;
		/**
		 * Volatile so the polling thread sees the callback thread's write; m_result is written
		 * before m_done, so it is visible once m_done reads true.
		 */
		private volatile boolean m_done = false;
		
		public HoverEvaluator(String request) {
			m_request = request;
			m_done = false;
			try {
				// The listener is registered before getResult requests the evaluation, so the
				// callback cannot arrive before anyone is listening.
				m_splusSession.addSplusDebugListener(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		public String getResult() {
			try {
				m_splusSession.doEvaluate(0, m_request);
				// Polls every 100 ms. The loop ends once evalInfoRetrieved has set m_done or the
				// thread is interrupted.
				while (!m_done) {
					try {
						Thread.sleep(100);
						Thread.yield();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						m_splusSession.removeSplusDebugListener(this);
						break;
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				try {
					m_splusSession.removeSplusDebugListener(this);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
			
			// Null if the wait was interrupted or the request failed before a result arrived.
			return m_result;
		}

		public void breakpointHit(SplusDebugHandlerInterface handler) {
		}

		public void callStackRetrieved(SplusDebugHandlerInterface handler) {
		}

		public void evalInfoRetrieved(String torId,
				SplusDebugHandlerInterface handler) {
			StringBuffer result = new StringBuffer();
			try {
				int evals = handler.getNumEvals(torId);
				// Joins the evaluations with newlines, so two evals a and b give a, a newline,
				// then b.
				for (int i = 0; i < evals; i++) {
					if (i != 0)
						result.append("\n");
					result.append(handler.getEval(torId, i));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				m_splusSession.removeSplusDebugListener(this);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			m_result = result.toString();
			m_done = true;
		}

		public void objectsRetrieved(SplusDebugHandlerInterface handler) {
		}
		
	}
	
	private boolean m_debugEngineBusy;
}
