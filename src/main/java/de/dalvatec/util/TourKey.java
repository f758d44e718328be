package de.dalvatec.util;

/**
 * Bildet einen TourKey aus Vor- und Nachname + Startdatum der Tour + Dauer der
 * Tour
 * 
 * TK = 4 Initialen des Users + Startdatum umgesetzt in 3 Integer-Werte +
 * Dauer umgesetzt in 3 Integer-Werte Dauer: xx:yy:zzzz (Tage:Stunden:Minuten)
 * 
 */
public class TourKey {

	/**
	 * Bilde Tourkey ...
	 * 
	 * @param firstName
	 * @param lastName
	 * @param tourStartDate
	 * @param tourLengthOfTrip
	 * @return tourKey
	 */
	public static String createTourKey(String firstName, String lastName,
			String tourStartDate, String tourLengthOfTrip) {
		// Fixed length of 11: four initials, a separator at index 4, then six date and duration
		// symbols.
		char keyChar[] = new char[11];
		// Indexes 0-25 give letters and 26-35 give digits. Only year, hours and minutes are folded
		// with % 36, so day, month and trip days above 35 throw.
		final char trans[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
				'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
				'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6',
				'7', '8', '9' };

		// 1. Vorname Char 1
		keyChar[0] = firstName.length() != 0 ? firstName.toUpperCase()
				.charAt(0) : 'A';
		// 2. Nachname Char 1
		keyChar[1] = lastName.length() != 0 ? lastName.toUpperCase().charAt(0)
				: 'A';
		// 3. Nachname Char 2
		keyChar[2] = lastName.length() > 1 ? lastName.toUpperCase().charAt(1)
				: 'B';
		// 4. Nachname LetztesChar
		keyChar[3] = lastName.length() != 0 ? lastName.toUpperCase().charAt(
				lastName.length() - 1) : 'Z';

		keyChar[4] = '-';

		// Any parse or index failure, including a short string, a null date or duration, or a
		// negative value, sets positions 5-10 to "ERROR!" and keeps the initials. For example,
		// "03.05.2024" gives D, F and Y (from "24").
		try {
			// 5 TourStart-Tag
			keyChar[5] = (trans[Integer
					.parseInt(tourStartDate.substring(0, 2))]);
			// 6 TourStart-Monat
			keyChar[6] = (trans[Integer
					.parseInt(tourStartDate.substring(3, 5))]);
			// 7 TourStart-Jahr
			keyChar[7] = (trans[Integer.parseInt(tourStartDate.substring(8)) % 36]);

			// 8 Führungsdauer-Tage
			keyChar[8] = (trans[Integer.parseInt(tourLengthOfTrip.substring(0,
					2))]);
			// 9 Führungsdauer-Stunden
			keyChar[9] = (trans[Integer.parseInt(tourLengthOfTrip.substring(3,
					5)) % 36]);
			// 10 Führungsdauer-Minuten
			keyChar[10] = (trans[Integer.parseInt(tourLengthOfTrip.substring(6)) % 36]);

		} catch (Exception ex) {
			// hier muessen wir nochmal drüber nachdenken
			keyChar[5] = 'E';
			keyChar[6] = 'R';
			keyChar[7] = 'R';
			keyChar[8] = 'O';
			keyChar[9] = 'R';
			keyChar[10] = '!';
		}
		return new String(keyChar);
	}

}
