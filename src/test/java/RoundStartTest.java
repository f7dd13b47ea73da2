import static org.junit.Assert.*;
import org.junit.Test;
public class RoundStartTest {
	@Test
	public void round() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		assertEquals(1, GameDriver.getInt("state"));
		assertEquals(0, GameDriver.getInt("mode2"));
	}
}
