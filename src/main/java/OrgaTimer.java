/**
 * Calls stups() on the one object handed to its constructor about every 500 ms, picked via einzel,
 * until ende() clears the volatile flag; an interrupt only shortens the current sleep.
 */
public class OrgaTimer extends Thread {
	volatile boolean weiter=true;
	private SuchOrganisator so;
	private VergleichData vd;
	private DateblockData dd;
	private int einzel=0;
	
	public OrgaTimer(SuchOrganisator so) {
		this.so = so;
		einzel=1;
	}	
	
	public OrgaTimer(VergleichData vd) {
		this.vd = vd;
		einzel=2;
	}	
	
	public OrgaTimer(DateblockData dd) {
		this.dd = dd;
		einzel=3;
	}	
	
	public void run() {
		while(weiter) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
			// Rechecked after sleeping, so ende() during a sleep prevents one more call.
			if(weiter) 
				switch (einzel) {
				case 1: so.stups();
					break;
				case 2: vd.stups();
					break;
				case 3: dd.stups();
					break;
				default: // nix machen
					break;
				}			
		}
		System.out.println("Timer beendet");
	}	

	public void ende() {
		weiter=false;
	}
}
