package model;

import static java.lang.Math.abs;
import static java.lang.Math.pow;

import sim.engine.SimState;
import sim.engine.Steppable;
import sim.util.Bag;
import sim.util.Int2D;

/**
 * Lattice agent whose action balances its bliss point, its friends' mean action, and the central
 * and non-central actions.
 */
public class Citizen implements Steppable{
	
	public int ID;							//ID number for each agent

	public double wSelf_i;			//weight for difference between agent's action and ideal point (exogenously given as one value)
	public double wSocial_i;		//weight for the diff between mean community action and agent's action (exogenously given as one value)
	public double wNonCentral_i;	//weight for the diff between action and non-central action
	public double wCentral_i;		//weight for the diff between action and central action
	
	public double bliss;				//agent's bliss point
	public double action;				//agent's action
	
	public double community;			//mean action of the agent's friends (its own action when it has none)
	
	public double utility;			//value of the agent's utility (to be optimized over to determine action)
	public double networkRatio;
	public int neighborhoodRadius;
	public int friendRadius, friendRadius2;
	public double probabilitySuperstar;
	
	public int numRewirings;		//number of times a citizen re-chooses a friend
	public int networkSize, maxNetworkSize;	//number of connections
	public double differenceFromObserver;	//distance between the observing citizen's bliss point and this citizen's action
	public int colorCode;
	
	public boolean superstar = false;
	public int ethnicity;
	
	public boolean wantMove, isShocked;
	
	public double threshold;
	
	public Bag neighbors;//the agents bag object of neighboring agents
	
	public Bag possibleFriends;
	
	public Bag friends = new Bag();		//Friends (i.e. other agents perceived as friends, and intentionally influenced by the agent)
	public Bag newFriends = new Bag();
	public Bag oldFriends = new Bag();
	public Bag lostFriends = new Bag();
	public int searchSize;
	
	public Model model;


//CONSTRUCTORS----------------------------------//
	public Citizen(int id, double b, double self, double soc, double nc, double cent, 
			double ratio, int nr, int fr, int num, double prob){
		
		ID = id;
		ethnicity = ethnicity;
		
		isShocked = false;
		wantMove = false;
		threshold = threshold;
		
		searchSize = searchSize;
		networkRatio = ratio;
		neighborhoodRadius = nr;
		friendRadius = fr;
		numRewirings = num;
		probabilitySuperstar = prob;
		
		bliss = b;
		
		wSelf_i = self;
		wSocial_i = soc;
		wNonCentral_i = nc;
		wCentral_i = cent;
		
		setNetworkSize();
		
	}

	public double getDiff(){
		
		return differenceFromObserver;
	}
	
	/**
	 * Moving comes first so the neighborhood reflects the new cell. Stars are drawn before
	 * setFriends but added after it, because setFriends clears friends.
	 */
	public void step(SimState state){
		
		model = (Model) state;

		if(model.mobility){
			
			exogenousMove();
			
		}
		
		if(model.superstarsNetwork){
			
			becomeAStar();
		}
				
		setFriends();
		
		if(model.superstarsNetwork){
			
			addSuperStars();
			
		}
		
		// The community must be computed before chooseAction, because the utility reads it.
		calcCommunity();
		chooseAction();
		
		setColor();
		
	}

	public void setColor(){

		// For example, action 0.5, maxA 1 and numColors 10 give 5. Actions in [0, maxA] map to
		// 0..numColors, and negative actions give negative codes.
		colorCode = (int) Math.round((action)/(model.maxA)*(model.numColors));
		
	}
	
	public void chooseAction(){
		
		action = goldenMeanMax(model.minA, model.maxA) + model.random.nextGaussian()*model.stdError;
		
	}
	
	public double calcUtility(){

		utility = -wSelf_i*pow((action - bliss),2) 				//insert weight on bliss point
					- wSocial_i*pow((action - community),2) 	//insert weight on community mean action
					- wNonCentral_i*pow((action - model.nonCentral.action),2) //insert weight on nonCentral
					- wCentral_i*pow((action - model.central.action),2);//insert weight on central

		return utility;
	}
	
	/**
	 * Pulls toward nonCentral and central actions as they stand when this citizen steps.
	 * Overwrites the utility field.
	 */
	public double calcUtility(double a){
		
		utility = -wSelf_i*pow((a - bliss),2) 				//insert weight on bliss point
					- wSocial_i*pow((a - community),2) 	//insert weight on community mean action
					- wNonCentral_i*pow((a - model.nonCentral.action),2) //insert weight on nonCentral
					- wCentral_i*pow((a - model.central.action),2);//insert weight on central

		return utility;
	}
	
	public void setFriends(){
		
		//Network type 0: the neighbors, optionally rewired (Newman-Watts)
		//Network type > 0: the possible friends whose action is closest to your bliss point
		//Network type 2: additionally includes the neighbors
		oldFriends.clear();
		// Copied before clearing so new and lost friends can be found afterwards.
		oldFriends.addAll(friends);
		
		newFriends.clear();
		
		friends.clear();
		
		lostFriends.clear();
		
		//Reset the network size at the beginning of each turn
		
		networkSize = maxNetworkSize;
		
		//Collect the lattice neighbors within the neighborhood radius
		setNeighborhood();
		
		if(model.networkType == 0){
			
			// friends now refers to the same Bag as neighbors, so rewiring edits both.
			friends = neighbors;
			
			if(model.rewireNetwork){
				
				rewireNetwork();
				
			}
			
		}
		
		if(model.networkType > 0){
			
			setPossibleFriends();
		
			// differenceFromObserver is one field per candidate and is overwritten by every
			// observer, so the sort must follow this loop directly.
			for(int i = 0; i < possibleFriends.numObjs; i++){
				((Citizen) possibleFriends.objs[i]).differenceFromObserver = abs(bliss - ((Citizen) possibleFriends.objs[i]).action);
			}
			
			possibleFriends.sort(new DiffComparator());
			
			// Caps the network at the number of candidates.
			if(possibleFriends.numObjs < networkSize){
				networkSize = possibleFriends.numObjs;
			}
			
			for(int i = 0; i < networkSize; i++){
				
				if(!model.randomNetwork){
					
					friends.add(possibleFriends.objs[i]);
					
				}
				
				else{
					// Drawn with replacement, so one citizen can be added several times.
					friends.add(possibleFriends.objs[model.random.nextInt(possibleFriends.numObjs)]);
				}
				
			}
			
			//to include neighbors if network type is 2
			if(model.networkType == 2){
				
				// Neighbors may already be among the chosen friends, which gives duplicates.
				friends.addAll(neighbors);
				
			}
		}
		
		//update new friends
		for(int i = 0; i < friends.numObjs; i++){
			
			if(!oldFriends.contains(friends.objs[i])){
				
				newFriends.add(friends.objs[i]);
				
			}
		      
		}
		//update lost friends
		for(int i = 0; i < oldFriends.numObjs; i++){
			
			if(!friends.contains(oldFriends.objs[i])){
				
				lostFriends.add(oldFriends.objs[i]);
				
			}
		      
		}

	}	

	public void setNeighborhood(){
		
		Int2D location = model.lattice.getObjectLocation(this); //what is the agent's x,y position in (Int2D) space?
		
		// radius defined by vision/neighborhood parameter
		neighbors = model.lattice.getNeighborsMaxDistance(location.getX(),location.getY(),neighborhoodRadius,true,neighbors,null,null);
		// The search wraps toroidally and includes the centre cell, so the citizen itself is
		// removed.
		neighbors.remove(this); //remove the Citizen

	}
	
	public void setPossibleFriends(){
		
		Int2D location = model.lattice.getObjectLocation(this); //what is the agent's x,y position?
				
		// radius defined by friend search parameter
		possibleFriends = model.lattice.getNeighborsMaxDistance(location.getX(),location.getY(),friendRadius,true,possibleFriends,null,null);
		possibleFriends.remove(this); //remove the Citizen
		
		// Old friends stay candidates even outside friendRadius, and each is added once.
		if(model.retainOldFriends){
			
			for(int i = 0; i < oldFriends.numObjs; i++){
				
				if(!possibleFriends.contains(oldFriends.objs[i])){
					
					possibleFriends.add(oldFriends.objs[i]);
					
				}
				
			}
			
		}

	}
	
	public void calcCommunity(){
		
		if(friends != null){
		
			community = 0;

			for(int i = 0; i < friends.numObjs; i++){

				community += ((Citizen) friends.objs[i]).action;

			}
		
		}
		
		// With no friends, community falls back to the citizen's own previous action, so the
		// social term favours keeping it.
		community = friends.numObjs > 0 ? community/friends.numObjs : action;
		
	}
	
	/**
	 * For example, ratio 0.05 with 400 citizens gives 20, truncated toward zero. Poisson mode
	 * draws a size with that mean.
	 */
	public void setNetworkSize(){
		
		double mean;
		
		if(model.poissonNodeDistribution){
			
			mean = networkRatio*model.numCitizens;
			networkSize = model.getPoisson(mean);
			
		}
		
		else{
			
			networkSize = (int) (networkRatio*model.numCitizens);
			
		}
		
		maxNetworkSize = networkSize;
		
	}
	
	/**
	 * Golden-section search, as in Central. Each pass shrinks the interval by alpha until it is no
	 * wider than searchPrecision.
	 */
	public double goldenMeanMax(double L_0, double U_0){
		
		double L = L_0; //Initialize left bound
		double U = U_0; //Initialize right bound
		double alpha = 0.618034; // (sqrt(5)-1)/2;
		double p = model.searchPrecision; // precision, e.g. convergence
	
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
	
	public boolean exogenousMove(){
		
		// baseMobility acts as a percent. nextInt(100) yields 0..99, so 5 moves the citizen in
		// about 5% of steps.
		int newSpot = model.random.nextInt(100);
		
		if(newSpot < model.baseMobility){
		
			move();
			return true;
			
		}
		
		else{
			
			return false;
			
		}

	}
	
	/**
	 * Moves into a random empty cell and returns the old cell to the pool, so the number of empty
	 * cells stays constant. Needs at least one empty cell.
	 */
	public void move(){
		
		int newLocationIndex = model.random.nextInt(model.emptySpaces.numObjs); 

		Int2D newSpot = (Int2D) model.emptySpaces.objs[newLocationIndex];
		
		model.emptySpaces.remove(newLocationIndex);
		
		Int2D oldSpot = model.lattice.getObjectLocation(this);
		
		model.emptySpaces.add(oldSpot);

		model.lattice.setObjectLocation(this, newSpot);

	}
	
	/**
	 * Each rewiring drops a random friend and adds a random citizen not already a friend. The
	 * retry loop ends only once one is found, and it may pick this citizen.
	 */
	public void rewireNetwork(){
		
		int x;
		
		//Newman-Watts rewiring rule: drop a random friend, then connect to a random citizen not yet a friend
		boolean rewired;
		int y;
		
		for(int i = 0; i < numRewirings; i++){
			
			// The index is bounded by neighbors.numObjs, which is the same Bag as friends when
			// called from setFriends.
			x = model.random.nextInt(neighbors.numObjs);
			
			friends.remove(friends.objs[x]);
			
			rewired = false;
			
			while(!rewired){
				
				y = model.random.nextInt(model.numCitizens);
				
				if(!friends.contains(model.citizens[y])){
					
					friends.add(model.citizens[y]);
					rewired = true;
					
				}
				
			}
			
		}
		
	}

	/**
	 * Independent draw every step. A citizen that is already a star is appended to superStars
	 * again on each success.
	 */
	public void becomeAStar(){
		
		if(model.random.nextDouble() < probabilitySuperstar){
		
			superstar = true;
			model.superStars.add(this);
			
		}
		
	}
	
	public void addSuperStars(){
		
		friends.addAll(model.superStars);
		
	}
	
}
