package eskimo.micro;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.*;

import org.junit.Test;

import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

/**
 * Fights Echo, as Robocode loads it from the start's robots folder, against sample.SittingDuck
 */
public class EchoTest
{
	static RobocodeEngine engine;
	static List<ITurnSnapshot> recorded;

	static
	{
		engine = new RobocodeEngine(new File("target/robocode"));
		engine.addBattleListener(new BattleAdaptor()
		{
			public void onTurnEnded(TurnEndedEvent e)
			{
				if (e.getTurnSnapshot().getRobots()[1].getState() != RobotState.DEAD)
					recorded.add(e.getTurnSnapshot());
			}
		});
	}

	/**
	 * Fights from Echo's x, y and heading (degrees) and the duck's x, y; returns the turns while the duck lives
	 */
	static List<ITurnSnapshot> fight(int rounds, double... p)
	{
		recorded = new ArrayList<ITurnSnapshot>();
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds, 450, 0.1, 50, false,
			engine.getLocalRepository("eskimo.micro.Echo*,sample.SittingDuck"),
			new RobotSetup[] { new RobotSetup(p[0], p[1], p[2]), new RobotSetup(p[3], p[4], 0.0) }), true);
		return recorded;
	}

	/**
	 * Degrees from a heading (radians) to Echo's bearing of the duck in turn s
	 */
	static double off(ITurnSnapshot s, double heading)
	{
		IRobotSnapshot[] r = s.getRobots();
		return Math.toDegrees(Utils.normalRelativeAngle(Math.atan2(r[1].getX() - r[0].getX(), r[1].getY() - r[0].getY()) - heading));
	}

	/**
	 * Asserts that from turn first on the radar points where the last scan saw the duck, or the gun where the radar did
	 */
	static void assertOnDuck(List<ITurnSnapshot> turns, int first, boolean radar)
	{
		for (int t = first; t < turns.size(); t++)
		{
			IRobotSnapshot echo = turns.get(t).getRobots()[0];
			assertEquals(0, off(turns.get(t - (radar ? 1 : 2)), radar ? echo.getRadarHeading() : echo.getGunHeading()), 0.01);
		}
	}

	/**
	 * Echo paints itself, spins its radar 45 degrees a turn until it finds the duck behind it, then scans it every turn
	 */
	@Test
	public void entersAndFindsTheEnemy()
	{
		List<ITurnSnapshot> turns = fight(1, 400, 300, 0, 435, 100);
		IRobotSnapshot echo = turns.get(0).getRobots()[0];
		assertEquals(Color.WHITE.getRGB(), echo.getBodyColor());
		assertEquals(Color.BLACK.getRGB(), echo.getGunColor());
		assertEquals(Color.BLACK.getRGB(), echo.getRadarColor());
		for (int t = 0; t < 3; t++)
			assertEquals(45 * (t + 1), Math.toDegrees(turns.get(t).getRobots()[0].getRadarHeading()), 1e-6);
		assertOnDuck(turns, 8, true);
	}

	/**
	 * With the duck just east of north, the radar turns the shorter way, across north, and stays on it
	 */
	@Test
	public void radarLocksTheShorterWay()
	{
		assertOnDuck(fight(1, 300, 200, 315, 350, 480), 4, true);
	}

	/**
	 * The gun turns onto the duck the shorter way, across north, and fires power 3 within 200 px, 2 up to 500, 1 beyond
	 */
	@Test
	public void aimsAndFiresHarderTheCloserTheEnemy()
	{
		int[] fired = new int[4];
		// Last, the turn from which the gun is on the duck, having turned 45 degrees right across north, 45 left across north, 45 right
		for (double[] p : new double[][] { { 300, 200, 350, 350, 480, 8 }, { 400, 300, 10, 270, 375, 14 }, { 100, 300, 60, 700, 300, 8 } })
		{
			List<ITurnSnapshot> turns = fight(1, p);
			assertOnDuck(turns, (int) p[5], false);
			Set<Integer> seen = new HashSet<Integer>();
			for (int t = 1; t < turns.size(); t++)
				for (IBulletSnapshot b : turns.get(t).getBullets())
					if (b.getOwnerIndex() == 0 && seen.add(b.getBulletId()))
					{
						// Echo chose the power at the distance that the last turn's scan saw
						IRobotSnapshot[] r = turns.get(t - 1).getRobots();
						double distance = Math.hypot(r[1].getX() - r[0].getX(), r[1].getY() - r[0].getY());
						assertEquals(distance > 500 ? 1 : distance > 200 ? 2 : 3, b.getPower(), 0);
						fired[(int) b.getPower()]++;
					}
		}
		assertTrue(fired[1] > 0 && fired[2] > 0 && fired[3] > 0);
	}

	/**
	 * Standing, Echo moves off on the turn after the duck's energy drops, as when hit, else on about 3 scans of 20;
	 * it goes 40 px at the least
	 */
	@Test
	public void dodgesWhenTheEnemyEnergyDrops()
	{
		List<ITurnSnapshot> turns = fight(10, 400, 200, 0, 400, 500);
		// Standing turns after a drop and after none, and how many of each Echo moved off from
		int[] drop = new int[2], calm = new int[2];
		double run = 0, shortest = 1000;
		for (int t = 1; t + 1 < turns.size(); t++)
		{
			IRobotSnapshot duck = turns.get(t).getRobots()[1], echo = turns.get(t).getRobots()[0], next = turns.get(t + 1).getRobots()[0];
			if (turns.get(t).getRound() != turns.get(t - 1).getRound())
				run = 0;
			else if (echo.getVelocity() != 0)
				run += Math.abs(echo.getVelocity());
			else if (turns.get(t + 1).getRound() == turns.get(t).getRound())
			{
				int[] c = turns.get(t - 1).getRobots()[1].getEnergy() - duck.getEnergy() > .3 ? drop : calm;
				c[0]++;
				// Moving ahead, or stopped by the wall it faces
				c[1] += next.getVelocity() > 0 || next.getState() == RobotState.HIT_WALL ? 1 : 0;
				// A run that a wall cut short does not count
				if (run > 0 && echo.getState() != RobotState.HIT_WALL)
					shortest = Math.min(shortest, run);
				run = 0;
			}
		}
		assertTrue(drop[1] > .9 * drop[0]);
		assertTrue(calm[1] > .05 * calm[0] && calm[1] < .3 * calm[0]);
		assertEquals(40, shortest, 0);
	}

	/**
	 * Echo turns its body square to the duck the shorter way: right from 260 degrees, left from 0
	 */
	@Test
	public void turnsSquareToTheEnemyTheShorterWay()
	{
		for (double[] p : new double[][] { { 400, 300, 260, 600, 300, 1 }, { 400, 300, 0, 227, 400, -1 } })
		{
			List<ITurnSnapshot> turns = fight(1, p);
			double turned = 0, square = 180;
			for (ITurnSnapshot s : turns)
			{
				double body = s.getRobots()[0].getBodyHeading();
				turned = turned != 0 ? turned : Utils.normalRelativeAngle(body - Math.toRadians(p[2]));
				square = Math.min(square, Math.abs(off(s, body) - 90));
			}
			assertEquals(p[5], Math.signum(turned), 0);
			assertEquals(0, square, 1);
		}
	}

	/**
	 * Within 50 px of a wall Echo turns to head away from it, not along it, square to the duck:
	 * east off the left wall, north off the bottom, west off the right, south off the top
	 */
	@Test
	public void turnsAwayFromWalls()
	{
		for (double[] p : new double[][] { { 20, 300, 50, 400, 300, 90 }, { 400, 20, 320, 400, 320, 0 }, { 780, 300, 230, 400, 300, 270 }, { 400, 580, 140, 400, 280, 180 } })
		{
			double away = 180;
			for (ITurnSnapshot s : fight(1, p).subList(0, 40))
				away = Math.min(away, Math.abs(Utils.normalRelativeAngle(s.getRobots()[0].getBodyHeading() - Math.toRadians(p[5]))));
			assertEquals(0, away, 0.01);
		}
	}
}
