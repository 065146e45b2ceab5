/**
 * Fixed-point arithmetic for devices without floating point: a value is an int holding the number
 * times 4096 (12 fraction bits). Angles are in radians.
 */
public final class FixedMath {
	/** Number of fraction bits. */
	private static final int BITS = 12;

	/** 1.0 in fixed point. */
	private static final int ONE = 1 << BITS;

	/** Pi in fixed point. */
	public static final int PI = 12868;

	private static final int HALF_PI = PI / 2;

	public static final int toFixed(int value) {
		return value << BITS;
	}

	/**
	 * Drops the fraction: 4.7 gives 4.
	 */
	public static final int toInt(int fixed) {
		return fixed >> BITS;
	}

	/**
	 * Reads a whole number written out, such as "10".
	 */
	public static final int fromString(String text) {
		return toFixed(Integer.parseInt(text));
	}

	public static final int add(int a, int b) {
		return a + b;
	}

	public static final int mul(int a, int b) {
		return (int) (((long) a * b) >> BITS);
	}

	public static final int div(int a, int b) {
		return (int) (((long) a << BITS) / b);
	}

	/**
	 * Sine, from its Taylor series over -pi/2..pi/2, the angle folded into that range first.
	 */
	public static final int sin(int angle) {
		angle %= 2 * PI;
		if (angle > PI) {
			angle -= 2 * PI;
		} else if (angle < -PI) {
			angle += 2 * PI;
		}
		if (angle > HALF_PI) {
			angle = PI - angle;
		} else if (angle < -HALF_PI) {
			angle = -PI - angle;
		}
		int square = mul(angle, angle);
		int term = angle;
		int sum = angle;
		for (int n = 2; n <= 10; n += 2) {
			term = -mul(term, square) / (n * (n + 1));
			sum += term;
		}
		return sum;
	}

	public static final int cos(int angle) {
		return sin(HALF_PI - angle);
	}

	/**
	 * Arc tangent, from a rational approximation over -1..1 (error below 0.0015); beyond that
	 * atan(x) = pi/2 - atan(1/x).
	 */
	public static final int atan(int value) {
		if (value < 0) {
			return -atan(-value);
		}
		if (value > ONE) {
			return HALF_PI - atan(div(ONE, value));
		}
		// pi/4 * x - x * (x - 1) * (0.2447 + 0.0663 * x); pi/4 is rounded up to 3218, so that
		// atan(1) comes to a whole 45 degrees
		return mul(3218, value) - mul(mul(value, value - ONE), 1002 + mul(272, value));
	}
}
