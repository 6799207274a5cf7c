package eskimo.micro;

import java.awt.Color;
import java.util.Random;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * A small AdvancedRobot that circles the scanned enemy and dodges when it fires
 */
public class Echo extends AdvancedRobot
{
	// Minimum distance from the wall to turn
	double min_wall_dist = 50;
	/**
	 * Distance in pixels to move ahead when dodging.
	 */
	double run_dist = 40;
	
	// Energy level from last update
	double enemy_energy = 100;
	
	/**
	 * run method (required for all AdvancedRobot classes)
	 */
	public void run() {
		
		// Set all the colors
		setColors(Color.WHITE, Color.BLACK, Color.BLACK);

		// Set it to rotate independent of the body
		setAdjustGunForRobotTurn(true);
		// Without these, gun and body turns would also swing the radar and break its tracking.
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);
		
		// Start with radar spinning
		setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
		
		// scan() takes a turn, so the set commands queued in onScannedRobot are carried out here.
		while(true)
        {
			// Keep the radar spinning, for rapid scanning
            scan();
        }
	
	}

	/**
	 * onScannedRobot: What to do when you see a robot
	 */
	public void onScannedRobot(ScannedRobotEvent e)
	{
		Random rand = new Random();
		
		// Gives 0 to 19; values 0, 1 and 2 are 3 of 20, the 15% below.
		int doit = rand.nextInt(20);
		
		// If they shot at us, run!
		if(enemy_energy - e.getEnergy() > .3)
			setAhead(run_dist);

		// If they don't shoot, run 15% of the time
		else if(doit <= 2)
			setAhead(run_dist);
		
		// This turn sets the radar heading right on the other robot
		double radarTurn =  
			// Absolute bearing to the robot (radians)
			getHeadingRadians() + e.getBearingRadians()
			// Subtract current radar heading to get the turn required to face the enemy robot,
			// then normalize it to a relative angle (+/- PI radians / 180 degrees)
			- getRadarHeadingRadians();
		
		// Keeps the turn within ±PI so the radar takes the shorter way to the enemy.
		setTurnRadarRightRadians(Utils.normalRelativeAngle(radarTurn));
			
		// Keep the gun pointing at the robot for when we fire
		double gunTurn = getRadarHeadingRadians() - getGunHeadingRadians();
		// The difference can exceed ±PI; the helper folds it into the shorter turn.
		setTurnGunRadians(gunTurn);
		
		// Replaced below when near a wall; the -1 meaning "no wall" cannot clash with a wall
		// heading, since those are all >= 0.
		double bodyTurn =  
			// Start from the radar (and gun) heading toward the enemy
			getRadarHeadingRadians()
			// Offset by 90 degrees (radians) so we move perpendicular to the enemy
			- getHeadingRadians() - (Math.PI/2);

		// Keep the robot away from the wall, so we don't get stuck
		if(getTurnFromWall() >= 0)
			bodyTurn =  getTurnFromWall() - getHeadingRadians();
		
		// Apply the body turn
		setTurnRadians(bodyTurn);
		
		// So how powerful a bullet should we fire?
		double power = 0;
		// Far away, use a light bullet
		if(e.getDistance() > 500)
			power = 1;
		// Ok, send a bit bigger missile
		else if(e.getDistance() > 200)
			power = 2;
		// Ok, we're close, better make this shot count
		else
			power = 3;

		// Bang!
		setFire(power);
		
		// Get the energy level for next time
		enemy_energy = e.getEnergy();
		
	}

	/**
	 * Set a turn in radians
	 *
	 * setTurnRadians will turn the least angle difference to the angle you provide
	 *
	 * setTurnRadians(PI/2) is the same as setTurnRadians(-3PI/2)
	 *
	 * If you would prefer to NOT turn the least angle distance, use setTurnRightRadians
	 * and setTurnLeftRadians with the values as they should be.
	 */
	private void setTurnRadians(double rad)
	{
		// Reduce the angle modulo a full turn
		rad = rad%(2*Math.PI);
		
		// After %, rad lies in (-2PI, 2PI); for example 3PI/2 becomes -PI/2.
		if (rad > Math.PI)
			rad -= (2*Math.PI);
		
		// For example -3PI/2 becomes PI/2.
		if (rad < -Math.PI)
			rad += (2*Math.PI);
		
		// No sense turning if zero
		if (rad == 0)
			return;
		
		// A positive value will turn clockwise.
		if (rad > 0)
			setTurnRightRadians(rad);
		
		// A negative value will turn counter clockwise
		else
			setTurnLeftRadians(-rad);
	}
	
	/**
	 * setTurnGunRadians: Turns the gun the shortest way by the given relative angle
	 */
	private double setTurnGunRadians(double rad)
	{
		// Reduce the angle modulo a full turn
		rad = rad%(2*Math.PI);
		
		// Normalize it
		if (rad > Math.PI)
			rad -= (Math.PI*2);
		
		if (rad < -Math.PI)
			rad += (Math.PI*2);
		
		// An exact zero queues no gun turn and reports the gun as already aligned.
		if (rad == 0)
			return 0;
		
		// A positive value will turn clockwise.
		if (rad > 0)
			setTurnGunRightRadians(rad);
		
		// A negative value will turn counter clockwise
		else
			setTurnGunLeftRadians(-rad);

		// This returns how close we are to being ready to fire
		return Math.abs(rad);
	}
	
	/**
	 * getTurnFromWall: Check how close to the walls we are and return a heading
	 * pointing away from the wall if we are too close, or -1 otherwise
	 */
	private double getTurnFromWall()
	{
		// Left wall, head east
		if(getX() < min_wall_dist)
			return Math.PI/2;

		// Bottom wall, head north
		if(getY() < min_wall_dist)
			return 0;

		// Right wall, head west
		if(getBattleFieldWidth() - getX() < min_wall_dist)
			return 3*(Math.PI/2);

		// Top wall, head south
		if(getBattleFieldHeight() - getY() < min_wall_dist)
			return Math.PI;		
				
		// If we are more than 50 pixels from these walls, don't adjust
		return -1;
	}
	
}
