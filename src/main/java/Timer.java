/**
 * Measures the time of one conversion batch in milliseconds.
 */
public class Timer {
	static long start_time = 0;

	public static void start() {
		start_time = System.currentTimeMillis();
	}

	public static long result() {
		return System.currentTimeMillis() - start_time;
	}
}
