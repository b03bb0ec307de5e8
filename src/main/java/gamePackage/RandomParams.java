/*
 * Draws five random integers from the shared GameCanvas generator on construction: type and dir in
 * 0..2, speed 0..237, size 5..24, offset -30..-11.
 */
package gamePackage;

final class RandomParams {

	int type = 0;
	int speed = 0;
	int size = 0;
	int dir = 0;
	int offset = 0;

	RandomParams() {

		this.type = Math.abs(GameCanvas.random.nextInt() % 3);
		this.speed = Math.abs(GameCanvas.random.nextInt() % 238);
		this.size = Math.abs(GameCanvas.random.nextInt() % 20) + 5;
		this.dir = Math.abs(GameCanvas.random.nextInt() % 3);
		this.offset = Math.abs(GameCanvas.random.nextInt() % 20) - 30;
	}
}
