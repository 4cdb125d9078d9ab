package model;

import static java.lang.Math.pow;

import sim.engine.SimState;
import sim.engine.Steppable;

/**
 * Single central agent. Each step it takes the utility-maximizing action in [minA, maxA] and then
 * adds Gaussian noise.
 */
public class Central implements Steppable{
	
	//UTILITY PARAMETERS----------------------------------//
	public double wSelf_c;					//weight for difference between agent's action and ideal point (exogenously given as one value)
	public double wSocial_c;				//weight for the diff between mean community action and agent's action (exogenously given as one value)
	public double wNonCentral_c;
	
	public double bliss;					//agent's bliss point
	public double action;					//agent's action
	
	public double community;				//mean community action, taken from the mean citizen action
	
	public double utility;					//value of the agent's utility (to be optimized over to determine action)

	public Model model;

//CONSTRUCTORS----------------------------------//
	public Central(double b, double self, double soc){
		
		bliss = b;
		wSelf_c = self;
		wSocial_c = soc;

	}
	
	public void step(SimState state){
		
		model = (Model) state;
		
		// The community must be refreshed before chooseAction, because the search reads it through
		// calcUtility.
		calcCommunity();
		chooseAction();
		
	}

	public void calcCommunity(){
		
		// Reads whatever meanCitizenAction holds when this agent steps.
		community = model.meanCitizenAction;
	}
	
	public void chooseAction(){
		
		// The noise is added after the bounded search, so action can land outside [minA, maxA].
		action = goldenMeanMax(model.minA, model.maxA) + model.random.nextGaussian()*model.stdError;
		
	}
	
	public double calcUtility(){

		utility = -wSelf_c*pow((action - bliss),2) 				//insert weight on bliss point
					- wSocial_c*pow((action - community),2); 	//insert weight on community mean action

		return utility;
	}
	
	/**
	 * Also overwrites the utility field, so after a search it holds the value at the last probed
	 * point.
	 */
	public double calcUtility(double a){
		
		utility = -wSelf_c*pow((a - bliss),2) 				//insert weight on bliss point
				- wSocial_c*pow((a - community),2);	 	//insert weight on community mean action

		return utility;
	}

	/**
	 * Golden-section search for the maximum. With nonnegative weights the utility is a concave
	 * quadratic with one peak. Each pass shrinks [L, U] by alpha and reuses one probe, so a width
	 * of 1 at precision 0.001 takes 15 passes (0.618^15 is about 0.0007). With wSelf = wSocial =
	 * 1, bliss 0 and community 1, the result is near 0.5.
	 */
	public double goldenMeanMax(double L_0, double U_0){
		
		double L = L_0; //Initialize left bound
		double U = U_0; //Initialize right bound
		double alpha = 0.618034; // (sqrt(5)-1)/2;
		double p = model.searchPrecision; // precision
		
		
		double t_L = L + (1 - alpha)*(U - L);
		double t_R = L + alpha*(U - L);
		
		double theta_L = calcUtility(t_L);
		double theta_R = calcUtility(t_R);
		
		while((U - L) > p){
			
			if(theta_L > theta_R){
				
				U = t_R;
				t_R = t_L;
				t_L = L + (1 - alpha)*(U - L);

				theta_R = theta_L;
				theta_L = calcUtility(t_L);
				
			}

			else {

				L = t_L;
				t_L = t_R;
				t_R = L + alpha*(U - L);

				theta_L = theta_R;
				theta_R = calcUtility(t_R);

			}
			
		}
		
		double X_star = (U + L)/2.0;
		return X_star;

	}
	

}
