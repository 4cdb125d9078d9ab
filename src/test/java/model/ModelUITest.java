/*
 * Shows a Console around ModelUI, checks through MASON's property inspector that editing
 * InitialFriendRadius changes Model's static field, and then resets it. It then starts the model
 * and steps it three times, checking that each chart series gains one point per step and that both
 * portrayals draw the model's lattice and network.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import sim.display.Console;
import sim.util.Properties;

//Needs a display (xvfb-run where there is none)
public class ModelUITest {

	@Test
	public void consoleRunsTheModelAndDrawsTheChart(){
		
		ModelUI m = new ModelUI();
		Console c = new Console(m);
		c.setVisible(true);
		
		//the Model tab edits the parameters
		Properties properties = Properties.getProperties(m.getSimulationInspectedObject());
		int radius = -1;
		for(int i = 0; i < properties.numProperties(); i++){
			if(properties.getName(i).equals("InitialFriendRadius")){
				radius = i;
			}
		}
		// The value goes in as text, as it would from the inspector's field.
		properties.setValue(radius, "2");
		assertEquals(2, Model.initialFriendRadius);
		Model.setInitialFriendRadius(Model.INITIAL_FRIEND_RADIUS);
		
		m.start();
		for(int i = 0; i < 3; i++){
			m.step();
		}
		assertEquals(3, m.seriesMeanCitizenAction.getItemCount());
		assertEquals(3, m.seriesNonCentralAction.getItemCount());
		assertEquals(3, m.seriesCentralAction.getItemCount());
		// Index 2 is the third point, which must match the central actor's current action.
		assertEquals(m.model.central.action, m.seriesCentralAction.getY(2).doubleValue(), 0);
		assertSame(m.model.lattice, m.agentsPortrayal.getField());
		assertSame(m.model.world, m.networkPortrayal.getField());
		
		m.quit();
		c.dispose();
		
	}

}
