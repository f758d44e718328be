package de.dalvatec.gps;

/**
 * Definitions of the TCX schema (TrainingCenterDatabase v2).
 */
public class TCXDefinitions {

	/**
	 * The values of CoursePointType_t. The name is the literal of the schema,
	 * the value the type of a TrackPoint (0 is a point without type).
	 */
	public enum CoursePointType {
		Generic(1, "Generic"),
		Summit(2, "Summit"),
		Valley(3, "Valley"),
		Water(4, "Water"),
		Food(5, "Food"),
		Danger(6, "Danger"),
		Left(7, "Left"),
		Right(8, "Right"),
		Straight(9, "Straight"),
		FirstAid(10, "First Aid"),
		FourthCategory(11, "4th Category"),
		ThirdCategory(12, "3rd Category"),
		SecondCategory(13, "2nd Category"),
		FirstCategory(14, "1st Category"),
		HorsCategory(15, "Hors Category"),
		Sprint(16, "Sprint");

		private final int value;
		private final String name;

		CoursePointType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}
}
