package model;

import java.awt.Color;

import javax.swing.JFrame;

import org.jfree.data.xy.XYSeries;

import sim.display.Console;
import sim.display.Controller;
import sim.display.Display2D;
import sim.display.GUIState;
import sim.engine.SimState;
import sim.engine.Steppable;
import sim.portrayal.grid.SparseGridPortrayal2D;
import sim.portrayal.network.NetworkPortrayal2D;
import sim.portrayal.network.SimpleEdgePortrayal2D;
import sim.portrayal.simple.OvalPortrayal2D;
import sim.util.media.chart.TimeSeriesChartGenerator;

/**
 * GUI with a lattice display, a network display and a chart of mean citizen, central and
 * non-central actions.
 */
public class ModelUI extends GUIState{

	public TimeSeriesChartGenerator chart;	
	
	public XYSeries seriesMeanCitizenAction;
	public XYSeries seriesCentralAction;
	public XYSeries seriesNonCentralAction;

	public Display2D display;
	public JFrame displayFrame; 
	public SparseGridPortrayal2D agentsPortrayal = new SparseGridPortrayal2D();
	
	public Display2D networkDisplay;					
	public JFrame networkDisplayFrame;
	public NetworkPortrayal2D networkPortrayal = new NetworkPortrayal2D();
	
	public Model model;

	public ModelUI(){
		
		// Seeded from the clock, so each run differs.
		super(new Model(System.currentTimeMillis()));
		model = (Model) state;
		
	}

	public ModelUI(SimState state){
		
		super(state);	
		model = (Model) state;
		
	}

	public static void main(String[] args){	
		
		ModelUI m = new ModelUI();
		Console c = new Console(m);
		c.setVisible(true);
		
	}

	public void start(){	

		super.start();

		// Runs after super.start so the lattice and network exist before being attached.
		setupPortrayals();

		//remove the last plotted data, we don't want to save this run as recent data.
		chart.removeAllSeries();

		//initialize new plots
		seriesMeanCitizenAction = new XYSeries("Mean Citizen Action",false);
		// Auto-sort is off, since x is schedule time and only grows.
		seriesNonCentralAction = new XYSeries("NonCentral Action",false);
		seriesCentralAction = new XYSeries("Central Action",false);
	      
		chart.addSeries(seriesMeanCitizenAction, null);
		chart.addSeries(seriesNonCentralAction, null);
		chart.addSeries(seriesCentralAction, null);

		//set plots to update at fixed times with the schedule
		scheduleImmediateRepeat(true,new Steppable() {
			
			// Runs every tick and appends one point per series. The true flag on add makes the
			// chart redraw.
			public void step(SimState state){

				Model model = (Model) state;	

				double x = state.schedule.time();
				double y0 = model.meanCitizenAction;
				double y1 = model.nonCentral.action;
				double y2 = model.central.action;
				seriesMeanCitizenAction.add(x, y0, true);
				seriesNonCentralAction.add(x, y1, true);
				seriesCentralAction.add(x, y2, true);
				
				for(int i = 0; i < model.numCitizens; i++){

					// portray every agent as a green oval
					agentsPortrayal.setPortrayalForAll(new OvalPortrayal2D(Color.green));

				}
				
			}		
			
		} ); 

	}
	
	/**
	 * After loading a checkpoint, portrayals are re-pointed at the loaded model's fields.
	 */
	public void load(SimState state){	

		super.load(state);
		setupPortrayals();

	}

	public void setupPortrayals(){
		
	    agentsPortrayal.setField(((Model) state).lattice);
	    
	    for(int i = 0; i < model.numCitizens; i++){

			agentsPortrayal.setPortrayalForAll(new OvalPortrayal2D(Color.green));

		}
	    
	    networkPortrayal.setField(((Model) state).world);
	    // Edges are drawn in red on the black backdrop.
	    networkPortrayal.setPortrayalForAll(new SimpleEdgePortrayal2D(Color.red,Color.red,null));
	    
        // reschedule the displayer
	    display.reset();
	    networkDisplay.reset();
	    
	    // redraw the display
	    display.repaint();
	    networkDisplay.repaint();
	    
	}	

	public void init(Controller c){	
		
		super.init(c);
  
		//set up the main dashboard---------------
		
		display = new Display2D(Model.G_HEIGHT,Model.G_WIDTH,this, 1); 			
		displayFrame = display.createFrame(); 
		c.registerFrame(displayFrame); 									//register the frame so it appears in the "Display" list
		displayFrame.setVisible(true); 	
		
		networkDisplay = new Display2D(Model.N_HEIGHT,Model.N_WIDTH,this, 1); 			
		networkDisplayFrame = networkDisplay.createFrame(); 
		c.registerFrame(networkDisplayFrame); 									//register the frame so it appears in the "Display" list
		networkDisplayFrame.setVisible(true); 	
		
		//establish portrayal object and add it to the display
		display.attach(agentsPortrayal,"Agents");					
		networkDisplay.attach(networkPortrayal,"Network");					
		
		//set backdrop
		display.setBackdrop(Color.black);
		networkDisplay.setBackdrop(Color.black);

		//set up time series graphs
		chart = new TimeSeriesChartGenerator();
		
		// modify the y axis label
		chart.setRangeAxisLabel(" Agent Action  ");
		chart.setDomainAxisLabel("Time (Steps)");

	    // The chart frame is registered so the console can reopen it.
	    JFrame frame = chart.createFrame(this);
	    frame.show();
	    frame.pack();
	    c.registerFrame(frame); 						//register the frame so it appears in the "Display" list
	    
	}

	public void quit(){
		
		super.quit();
		// Called after super.quit so the model can finish its run.
		model.finish();
		
		if (displayFrame != null){
			
			displayFrame.dispose();
			
		}
		
		displayFrame = null; 											//let gc
		display = null; 												//let gc
		
		if (networkDisplayFrame != null){
		
			networkDisplayFrame.dispose();
			
		}
		
		networkDisplayFrame = null; 											//let gc
		networkDisplay = null; 		
		
	}

	// Statics
	
	public static String getName(){	
		
		// Title shown by the console.
		return "Institutional Norms and Revolution";
		
	}
	
	public Object getSimulationInspectedObject(){
		
		// Exposes the Model's properties in the console's inspector.
		return state; 
		
	}



}
