/*
 * Smooths a float stream: the output moves ALPHA of the way toward each input (ALPHA 0.1: 0 toward
 * 10 gives 1), and gaps over 170 are taken directly.
 */
package VelreLia.Main;

public class LowPassFilter {

	float ALPHA;
	float lastOutput = 0;

	
	public LowPassFilter(float ALPHA) {
	    this.ALPHA = ALPHA;
	}
	
	
	public float lowPass( float input ) {
		if (Math.abs(input - lastOutput) > 170) {
			// Large jump: follow the input directly
			lastOutput = input;
		} else {
			lastOutput = lastOutput + ALPHA * (input - lastOutput);
		}
		return lastOutput;
	}
}
