/*
 * Builds one list of the charset names the running JVM offers and shows it in two Swing combo
 * boxes, comboBoxEingabe and comboBoxAusgabe. Four common encodings come first and all other names
 * follow in sorted order. Each side also keeps its own list index, set through setEingabeEncoding
 * or setAusgabeEncoding and read back as a name through the matching getter.
 */
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

public class EncodingSelector {
	JComboBox<String> comboBoxEingabe;
	JComboBox<String> comboBoxAusgabe;
	List<String> finalEncodingList;
	
	private int encodingEingabeNumber = 0;
	private int encodingAusgabeNumber = 0;
	private int maxEncoding = 4;
	
	
	public EncodingSelector() {
		// These four names are placed first, in this order; the containsKey check below drops any
		// of them the platform lacks.
		List<String> obenEncoding = Arrays.asList("UTF-8", "UTF-16", "windows-1252","ISO-8859-1");
		Map<String, Charset> charsets = Charset.availableCharsets();
		List<String> restEncoding = new ArrayList<String>(charsets.keySet());
		// Removing them here keeps the preferred names from appearing twice in the final list.
		restEncoding.removeAll(obenEncoding);
		Collections.sort(restEncoding);
		finalEncodingList = new ArrayList<String>();
		for(String encodingOben: obenEncoding) {
			if(charsets.containsKey(encodingOben)) {
				finalEncodingList.add(encodingOben);
			}
		}
		finalEncodingList.addAll(restEncoding);
		// The setters bound indices by this size, replacing the initial 4.
		maxEncoding = finalEncodingList.size();
		
		comboBoxEingabe = new JComboBox<>(finalEncodingList.toArray(new String[0]));
		comboBoxAusgabe = new JComboBox<>(finalEncodingList.toArray(new String[0]));
	}
	public JComboBox<String> getEingabeEncodingComboBox() {
		return comboBoxEingabe;
	}
	public JComboBox<String> getAusgabeEncodingComboBox() {
		return comboBoxAusgabe;
	}
	/**
	 * An index outside 0 to size-1 is ignored, and the previous value stays; it starts at 0, the
	 * first list entry.
	 */
	public void setEingabeEncoding(int number) {
		if(number>=0 && number <maxEncoding) {
			encodingEingabeNumber = number;
		}
	}
	public String getEingabeEncoding() {
		return finalEncodingList.get(encodingEingabeNumber);
	}
	public void setAusgabeEncoding(int number) {
		if(number>=0 && number <maxEncoding) {
			encodingAusgabeNumber = number;
		}
	}
	public String getAusgabeEncoding() {
		return finalEncodingList.get(encodingAusgabeNumber);
	}
	
}
