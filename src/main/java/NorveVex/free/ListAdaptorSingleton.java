/*
 * Keeps one shared adapter reference in a lazily created single instance. getListAdaptor returns
 * null until setListAdaptor is called.
 */
package NorveVex.free;

public class ListAdaptorSingleton {

	private IconifiedTextListAdapter mitla = null;
	private static ListAdaptorSingleton ref = null;

	private ListAdaptorSingleton() {
	}

	/**
	 * Being synchronized, this creates at most one instance across threads.
	 */
	public static synchronized ListAdaptorSingleton getListAdaptorSingleton() {
		if (ref == null) {
			ref = new ListAdaptorSingleton();
		}
		return ref;
	}

	public void setListAdaptor(IconifiedTextListAdapter itla) {
		mitla =  itla;
	}
	
	public synchronized IconifiedTextListAdapter getListAdaptor() { return mitla; }
	
}
