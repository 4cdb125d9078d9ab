/*
 * Runs an agent-based simulation on MASON. Citizen agents are placed on a SparseGrid2D and joined
 * by an undirected Network, alongside one Central and one NonCentral agent, and each citizen's
 * bliss is drawn from a chosen distribution. Run settings live in static fields, so main changes
 * them through the static setters before building each Model, and every instance reads the same
 * values. start() builds the grid, places the citizens and schedules six kinds of work per step:
 * statistics (ordering 0), edge updates (1), the central agent (2), the non-central agent (3),
 * every citizen (4) and shocks (5). calcStats writes its results into static fields, which main
 * reads after each step and writes to CSV files in batch mode.
 */
package model;

import ec.util.MersenneTwisterFast;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

import sim.engine.Schedule;
import sim.engine.SimState;
import sim.engine.Steppable;
import sim.field.grid.SparseGrid2D;
import sim.field.network.Edge;
import sim.field.network.Network;
import sim.field.network.stats.CentralizationStatistics;
import sim.field.network.stats.ConnectivityStatistics;
import sim.field.network.stats.NetworkStatistics;
import sim.field.network.stats.UnitEdgeMetric;
import sim.field.network.stats.actorcentrality.FreemanNodeIndex;
import sim.portrayal.network.SpatialNetwork2D;
import sim.util.Bag;
import sim.util.Int2D;

/**
 * Extends SimState so a MASON Schedule drives every run; the inherited random field is the seeded
 * MersenneTwisterFast passed in by the constructor, and all draws in start, createCitizens,
 * pickFromDistribution and the shock handler use it.
 */
public class Model extends SimState {

////////////////////////////////////////////////////////////////////////////////////////////////////
/////  MODEL PARAMETERS
////////////////////////////////////////////////////////////////////////////////////////////////////

	// SIMULATION AND LAYOUT PARAMETERS

	public static boolean batchMode = true; // set false to run a single simulation
	/**
	 * Repetitions per parameter combination in main's sweep; each repetition builds a fresh Model
	 * seeded from the clock, so repeats differ only by their seed.
	 */
	public static int batchRuns = 10;
	/**
	 * Both run loops in main stop once the completed step count reaches this value, and the three
	 * per-step CSV headers get exactly this many columns, numbered 1 to 41.
	 */
	public static long runSteps = 41; // number of steps in the experiment
	/**
	 * HEIGHT and WIDTH are copied into gridHeight and gridWidth when the class loads, so editing
	 * these constants later has no effect on the grid; main's agent-column count still reads them
	 * directly.
	 */
	public static int HEIGHT = 40;
	public static int WIDTH = 40;
	public static int G_HEIGHT = 500;
	public static int G_WIDTH = 500;
	public static int N_HEIGHT = 500;
	public static int N_WIDTH = 500;
	/**
	 * Percent of lattice cells to fill; createCitizens computes populationDensity * height * width
	 * / 100, so 100 on a 40 by 40 grid gives 1600 citizens, one per cell.
	 */
	public static int DENSITY = 100; // 100% = all locations are occupied
	/**
	 * Compared with the schedule's step count in the shock handler; at that step every citizen's
	 * friendRadius grows by SHOCK_NET_RADIUS_MAGNITUDE.
	 */
	public static int SHOCK_NET_STEP = 51; // Time step at which the network shock happens
	/**
	 * In the mixed-radius model this fraction widens the band of citizens whose friendRadius2 is
	 * high, beyond those whose friendRadius is high.
	 */
	public static double SHOCK_NET_FRACTION = 0.25;
	public static int SHOCK_NET_RADIUS_MAGNITUDE = 3; // amount to add to the original radius
	public static double SHOCK_NET_MAGNITUDE = 0.0;
	public static int SHOCK_NET_MULTI = 2;
	public static double PROBABILITY_SUPERSTAR = 0.00025;
	/**
	 * At this step each citizen independently, with probability SHOCK_BLISS_FRACTION, has its
	 * wSelf_i multiplied by SHOCK_BLISS_MAGNITUDE.
	 */
	public static int SHOCK_BLISS_STEP = 21; // Time step at which bliss shock happens
	public static double SHOCK_BLISS_FRACTION = 0.1;
	public static double SHOCK_BLISS_MAGNITUDE = 3;
	

	// NODE PARAMETERS

	public static double BLISS_C = 0;
	public static double WSELF_C = 0.5;
	public static double WSOCIAL_C = 0.5;
	/**
	 * Constructor arguments for the single NonCentral agent, which also takes a central weight;
	 * its action starts equal to its bliss.
	 */
	public static double BLISS_NC = 0.25; // non-central bliss
	public static double WSELF_NC = 0.5;
	public static double WSOCIAL_NC = 0.50;
	public static double WCENTRAL_NC = 0.5;
	/**
	 * Mean and spread read by pickFromDistribution; how they are used depends on the distribution
	 * name, for example the lognormal branch keeps the mean at BLISS_I.
	 */
	public static double BLISS_I = 1.0; // mean for bliss distribution
	public static double STDDEV_BLISS_I = 0.25; // standard deviation for bliss distribution
	public static double WSELF_I = 0.5; // citizen self weight for choice rule
	public static double WSOCIAL_I = 0.5; // citizen social tie weight for choice rule
	public static double WNONCENTRAL_I = 0.5;
	public static double WCENTRAL_I = 0.5;
	/**
	 * With extremism on, citizens above the bliss value that leaves this top fraction have their
	 * bliss multiplied by EXTREMISM_MULTIPLIER.
	 */
	public static double EXTREMISM_PERCENT = 0.01;
	public static double EXTREMISM_MULTIPLIER = 10.0;
	/**
	 * With mixedRadiusModel on, a citizen gets HIGH_RADIUS as friendRadius with this probability
	 * and LOW_RADIUS otherwise.
	 */
	public static double PERCENT_HIGH_RADIUS = 0.10;
	public static int HIGH_RADIUS = 4;
	public static int LOW_RADIUS = 1;
	public static int MOBILITY = 5;

	// SIMULATION PARAMETERS

	public static boolean mobility = false;
	public static boolean extremism = false;
	public static boolean poissonNodeDistribution = false;
	public static boolean distributionExperiment = false;
	public static boolean mixedRadiusModel = false;
	/**
	 * In the shown code this value is only written out to the CSV rows.
	 */
	public static double searchPrecision = 0.1;
	public static double STANDARD_ERROR = 0.001;
	public static int NETWORK_TYPE = 1;
	public static boolean RANDOM_NETWORK = false;
	public static boolean RETAIN_OLD_FRIENDS_NETWORK = false;
	public static boolean REWIRE_NETWORK = false;
	public static boolean SUPERSTARS_NETWORK = false;
	public static double NETWORK_RATIO = 0.005;
	public static int INITIAL_NEIGHBORHOOD_RADIUS = 1;
	public static int INITIAL_FRIEND_RADIUS = 1;
	public static int NUM_REWIRINGS = 1;

	// draw defaults

	public static Color COLORS[] = { Color.gray, Color.blue, Color.cyan, Color.green, Color.white, Color.yellow,
			Color.orange, Color.pink, Color.magenta, Color.red };
	/**
	 * Matches the ten entries in COLORS.
	 */
	public int numColors = 10;

	// citizen default bliss distribution

	public static String BLISS_DISTRIBUTION = "normal";
	/**
	 * Number of exponential terms that the gamma branches of pickFromDistribution sum.
	 */
	public static int GAMMA_C = 1;

////////////////////////////////////////////////////////////////////////////////////////////////////
///// VARIABLES
////////////////////////////////////////////////////////////////////////////////////////////////////

	// model parameters

	public static int gridHeight = HEIGHT;
	/**
	 * Grid size used by start() and setDistanceTable; it is changed through the static setters.
	 */
	public static int gridWidth = WIDTH;
	/**
	 * Each setting has an instance getter and a static setter; a setter changes the value for
	 * every Model in the JVM, which is how main adjusts the next run before constructing it.
	 */
	public int getHeight() {
		return gridHeight;
	}

	public static void setHeight(int val) {
		gridHeight = val;
	}

	public int getWidth() {
		return gridWidth;
	}

	public static void setWidth(int val) {
		gridWidth = val;
	}

	/**
	 * Rebuilt in every start(), so a Model reused for another run begins with an empty grid.
	 */
	public SparseGrid2D lattice;

	// node parameters

	public static int populationDensity = DENSITY;
	public int getPopulationDensity() {
		return populationDensity;
	}

	public static void setPopulationDensity(int val) {
		populationDensity = val;
	}

	/**
	 * Matched by exact, case-sensitive string comparison in pickFromDistribution; any other name
	 * falls back to the constant bliss_i.
	 */
	public static String blissDistribution = BLISS_DISTRIBUTION;
	public String getBlissDistribution() {
		return blissDistribution;
	}

	public static void setBlissDistribution(String val) {
			blissDistribution = val;
	}

	public static int networkType = NETWORK_TYPE;
	public int getNetworkType() {
		return networkType;
	}

	public static void setNetworkType(int val) {
		networkType = val;
	}

	public static int initialNeighborhoodRadius = INITIAL_NEIGHBORHOOD_RADIUS;
	public int getInitialNeighborhoodRadius() {
		return initialNeighborhoodRadius;
	}

	public static void setInitialNeighborhoodRadius(int val) {
		initialNeighborhoodRadius = val;
	}

	public static double initialNetworkRatio = NETWORK_RATIO;
	public double getInitialNetworkRatio() {
		return initialNetworkRatio;
	}

	public static void setInitialNetworkRatio(double val) {
		initialNetworkRatio = val;
	}

	public static int initialFriendRadius = INITIAL_FRIEND_RADIUS;
	public int getInitialFriendRadius() {
		return initialFriendRadius;
	}

	public static void setInitialFriendRadius(int val) {
		initialFriendRadius = val;
	}

	public static double shockNetFraction = SHOCK_NET_FRACTION;
	public double getShockNetFraction() {
		return shockNetFraction;
	}

	public static void setShockNetFraction(double val) {
		shockNetFraction = val;
	}
	
	public static int shockNetStep = SHOCK_NET_STEP;
	public int getShockNetStep() {
		return shockNetStep;
	}

	public static void setShockNetStep(int val) {
		shockNetStep = val;
	}
	
	public static double shockNetMagnitude = SHOCK_NET_MAGNITUDE;
	public double getShockNetMagnitude() {
		return shockNetMagnitude;
	}

	public static void setShockNetMagnitude(double val) {
		shockNetMagnitude = val;
	}
	
	public static int shockNetRadiusMagnitude = SHOCK_NET_RADIUS_MAGNITUDE;
	public int getShockNetRadiusMagnitude(){
		return shockNetRadiusMagnitude;
	}
	
	public static void setShockNetRadiusMagnitude(int val){
		shockNetRadiusMagnitude = val;
	}
	
	public static int shockNetMulti = SHOCK_NET_MULTI;
	public int getShockNetMulti() {
		return shockNetMulti;
	}
	public static void setShockNetMulti(int val) {
		shockNetMulti = val;
	}
	
	public static double shockBlissFraction = SHOCK_BLISS_FRACTION;
	public double getShockBlissFraction(){
		return shockBlissFraction;
	}
	public static void setShockBlissFraction(double val){
		shockBlissFraction = val;
	}
	
	public static int shockBlissStep = SHOCK_BLISS_STEP;
	public int getShockBlissStep(){
		return shockBlissStep;
	}
	public static void setShockBlissStep(int val){
		shockBlissStep = val;
	}
	
	public static double shockBlissMagnitude = SHOCK_BLISS_MAGNITUDE;
	public double getShockBlissMagnitude(){
		return shockBlissMagnitude;
	}
	public static void setShockBlissMagnitude(double d){
		shockBlissMagnitude = d;
	}

	/**
	 * Undirected, and rebuilt in each start(); only citizens are added to it as nodes in the shown
	 * code.
	 */
	public Network network;
	/**
	 * Pairs the lattice positions with the network so the edges can be drawn at the citizens' grid
	 * locations.
	 */
	public SpatialNetwork2D world; // to visualize network
	public NetworkStatistics networkStatistics = new NetworkStatistics();
	public CentralizationStatistics centralizationStatistics;
	public FreemanNodeIndex metric;
	public ConnectivityStatistics connectivityStatistics = new ConnectivityStatistics();
	public UnitEdgeMetric edgeMetric = new UnitEdgeMetric();
	/**
	 * maxA is only ever raised in createCitizens, never lowered, and it is static, so it holds the
	 * largest bliss seen by any run in the same JVM.
	 */
	public static double minA = 0.0;
	public static double maxA = 1.0; // this is just a default, will be altered depending on citizen bliss dist'n

	public static double bliss_i = BLISS_I;
	public double getBliss_i() {
		return bliss_i;
	}

	public static void setBliss_i(double val) {
			bliss_i = val;
	}

	public static double stdDevBliss_i = STDDEV_BLISS_I;
	public double getStdDevBliss_i() {
		return stdDevBliss_i;
	}

	public static void setStdDevBliss_i(double val) {
			stdDevBliss_i = val;
	}
	
	/**
	 * Setting this to 0 skips the summing loops, so "gamma" then yields 0 and "oneplusgamma"
	 * yields 1.
	 */
	public static int gammaC = GAMMA_C;
	public int getGammaC() {
		return gammaC;
	}
	
	public static void setGammaC(int val) {
		gammaC = val;
	}

	public static double bliss_c = BLISS_C;
	public static double bliss_nc = BLISS_NC;
	public double getBliss_c() {
		return bliss_c;
	}

	public static void setBliss_c(double val) {
		bliss_c = val;
	}
	/**
	 * Set by createCitizens; every loop in the shock handler, addEdges, removeEdges, calcStats and
	 * main's per-agent output is bounded by it, so it must match citizens.length.
	 */
	public static int numCitizens;
	/**
	 * Passed unchanged to every Citizen constructor, together with probabilitySuperstar.
	 */
	public static int numRewirings = NUM_REWIRINGS;
	public static double probabilitySuperstar = PROBABILITY_SUPERSTAR;
	
	public double getBliss_nc() {
		return bliss_nc;
	}

	public static void setBliss_nc(double val) {
		bliss_nc = val;
	}

	public static double wSelf_c = WSELF_C;
	public double getWSelf_c() {
		return wSelf_c;
	}

	public static void setWSelf_c(double val) {
		wSelf_c = val;
	}

	public static double wSocial_c = WSOCIAL_C;
	public double getWSocial_c() {
		return wSocial_c;
	}

	public static void setWSocial_c(double val) {
		wSocial_c = val;
	}

	public static double wSelf_nc = WSELF_NC;
	public double getWSelf_nc() {
		return wSelf_nc;
	}

	public static void setWSelf_nc(double val) {
		wSelf_nc = val;
	}

	public static double wSocial_nc = WSOCIAL_NC;
	public double getWSocial_nc() {
		return wSocial_nc;
	}

	public static void setWSocial_nc(double val) {
		wSocial_nc = val;
	}

	public static double wCentral_nc = WCENTRAL_NC;
	public double getWCentral_nc() {
		return wCentral_nc;
	}

	public static void setWCentral_nc(double val) {
		wCentral_nc = val;
	}

	public static double wSelf_i = WSELF_I;

	public double getWSelf_i() {
		return wSelf_i;
	}

	public static void setWSelf_i(double val) {
		wSelf_i = val;
	}

	public static double wSocial_i = WSOCIAL_I;
	public double getWSocial_i() {
		return wSocial_i;
	}

	public static void setWSocial_i(double val) {
		wSocial_i = val;
	}
	
	public static double wCentral_i = WCENTRAL_I;
	public double getWCentral_i() {
		return wCentral_i;
	}

	public static void setWCentral_i(double val) {
		wCentral_i = val;
	}
	
	public static double wNonCentral_i = WNONCENTRAL_I;
	public double getWNonCentral_i() {
		return wNonCentral_i;
	}

	public static void setWNonCentral_i(double val) {
		wNonCentral_i = val;
	}

	public static double stdError = STANDARD_ERROR;
	public double getStdError() {
		return stdError;
	}

	public static void setStdError(double val) {
		stdError = val;
	}

	public static double extremismPercent = EXTREMISM_PERCENT;
	public double getExtremismPercent() {
		return extremismPercent;
	}

	public static void setExtremismPercent(double val) {
		extremismPercent = val;
	}

	public static double extremismMultiplier = EXTREMISM_MULTIPLIER;
	public double getExtremismMultiplier() {
		return extremismMultiplier;
	}

	public static void setExtremismMultiplier(double val) {
		extremismMultiplier = val;
	}

	public boolean getExtremism() {
		return extremism;
	}

	public static void setExtremism(boolean val) {
		extremism = val;
	}

	public static double percentHighRadius = PERCENT_HIGH_RADIUS;
	public double getPercentHighRadius() {
		return percentHighRadius;
	}

	public static void setPercentHighRadius(double val) {
		percentHighRadius = val;
	}

	public static int highRadius = HIGH_RADIUS;
	public int getHighRadius() {
		return highRadius;
	}

	public static void setHighRadius(int val) {
		highRadius = val;
	}
	
	public static int lowRadius = LOW_RADIUS;
	public int getLowRadius() {
		return lowRadius;
	}

	public static void setLowRadius(int val) {
		lowRadius = val;
	}

	public boolean getMixedRadiusModel() {
		return mixedRadiusModel;
	}

	public static void setMixedRadiusModel(boolean val) {
		mixedRadiusModel = val;
	}

	public static int baseMobility = MOBILITY;
	public int getBaseMobility() {
		return baseMobility;
	}

	public static void setBaseMobility(int val) {
		baseMobility = val;
	}

	public static boolean randomNetwork = RANDOM_NETWORK;
	public boolean getRandomNetwork() {
		return randomNetwork;
	}

	public static void setRandomNetwork(boolean val) {
		randomNetwork = val;
	}

	public static boolean retainOldFriends = RETAIN_OLD_FRIENDS_NETWORK;
	public boolean getRetainOldFriends() {
		return retainOldFriends;
	}

	public static void setRetainOldFriends(boolean val) {
		retainOldFriends = val;
	}
	
	public static boolean rewireNetwork = REWIRE_NETWORK;
	public boolean getRewireNetwork() {
		return rewireNetwork;
	}

	public static void setRewireNetwork(boolean val) {
		rewireNetwork = val;
	}
	
	public static boolean superstarsNetwork = SUPERSTARS_NETWORK;
	public boolean getSuperstarsNetwork() {
		return superstarsNetwork;
	}

	public static void setSuperstarsNetwork(boolean val) {
		superstarsNetwork = val;
	}
	
	public int getNumRewirings(){
		return numRewirings;
	}
	
	public static void setNumRewirings(int val){
		numRewirings = val;
	}
	
	public double getProbabilitySuperstar(){
		return probabilitySuperstar;
	}
	
	public static void setProbabilitySuperstar(double val){
		probabilitySuperstar = val;
	}

	// for citizens
	public Edge[][] adjacencyMatrix;

	// for cells & citizens
	public Bag emptySpaces = new Bag();

	// for nodes
	public Bag superStars = new Bag();
	// for shocks
	public boolean shocked = false;
	public Bag shocks;
	/**
	 * Replaced with an empty Bag in each start().
	 */
	public Bag shockedCitizens;
	
	/**
	 * Maps each grid cell to its distance from the grid centre; filled by setDistanceTable.
	 */
	public Hashtable distances;

	// for citizens
	public Citizen citizens[];

	/**
	 * Both exist once per run and must be created before calcStats runs, because calcStats reads
	 * their action fields.
	 */
	public NonCentral nonCentral;
	public Central central;

	// for network statistics

	public static double meanCitizenAction = 0;
	/**
	 * Overwritten on every calcStats call; main reads these statics after each step to write the
	 * per-step rows.
	 */
	public static double nonCentralAction = 0;
	public static double centralAction = 0;
	
	/**
	 * Snapshots taken in calcStats when the schedule's step count equals 20, 40 or 60; because
	 * they are static, a run that stops earlier keeps the previous run's snapshot.
	 */
	public static double meanCitizenAction20 = 0;
	public static double meanCitizenAction40 = 0;
	public static double meanCitizenAction60 = 0;
	public static double nonCentralAction20 = 0;
	public static double nonCentralAction40 = 0;
	public static double nonCentralAction60 = 0;
	public static double centralAction20 = 0;
	public static double centralAction40 = 0;
	public static double centralAction60 = 0;
	
	/**
	 * Action percentiles of all citizens at the same snapshot steps.
	 */
	public static double p90step20 = 0;
	public static double p90step40 = 0;
	public static double p90step60 = 0;
	public static double p95step20 = 0;
	public static double p95step40 = 0;
	public static double p95step60 = 0;

	/**
	 * Set from the network's clustering coefficient at the step-20 and step-40 snapshots.
	 */
	public static double clusteringCoef20 = 0;
	public static double centralizationIndex20 = 0;
	public static int connectivityIndex20 = 0;
	public static double meanGeodesic20 = 0;
	
	public static double clusteringCoef40 = 0;
	public static double centralizationIndex40 = 0;
	public static int connectivityIndex40 = 0;
	public static double meanGeodesic40 = 0;

	/**
	 * One Percentile estimator shared by all runs; evaluate(values, p) takes p on a 0 to 100
	 * scale.
	 */
	public static Percentile percentile = new Percentile();
	
////////////////////////////////////////////////////////////////////////////////////////////////////
/////  CLASS DEFINITIONS
////////////////////////////////////////////////////////////////////////////////////////////////////

	public Model(long seed) {
		// A fresh Schedule per Model, with the generator seeded from the given value; the same
		// seed and the same static settings reproduce a run.
		super(new MersenneTwisterFast(seed), new Schedule());
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
/////  INITIALIZATION
////////////////////////////////////////////////////////////////////////////////////////////////////

	public void start() {
		// Resets the schedule, so its step count starts again at zero before anything is
		// scheduled.
		super.start();

		lattice = new SparseGrid2D(gridWidth, gridHeight);

		// Every cell starts out free; createCitizens then removes one cell per citizen.
		emptySpaces.clear();
		for (int x = 0; x < gridWidth; x++)
			for (int y = 0; y < gridHeight; y++)
				emptySpaces.add(new Int2D(x, y));

		// create network

		network = new Network(false);
		// The lattice and the network must both exist before createCitizens, which places each
		// citizen on the grid and adds it as a node.
		world = new SpatialNetwork2D(lattice, network);

		// agents

		createCitizens();
		// Citizens are created first, so the edge pass below can read their friend lists; the
		// central and non-central agents must exist before the first calcStats.
		createNonCentral();
		createCentral();
		// Adds the edges listed in each citizen's newFriends right after construction, so the
		// first statistics see an initial network.
		addEdges();

		// Runs once at step count zero so the static summaries hold the starting state before any
		// step.
		calcStats();
		// schedule shocks

		shockedCitizens = new Bag();
		// The shock Steppable below runs at ordering 5 each step, after the central, non-central
		// and citizen agents.
		shocked = false;
		Steppable setShock = new Steppable() {
			public void step(SimState state) {
				Model model = (Model) state;
				
				// Fires only on the single step whose count equals shockNetStep; with the default
				// radius magnitude of 3, a friendRadius of 1 becomes 4 for every citizen.
				if (model.schedule.getSteps() == shockNetStep){
					for (int i=0; i< numCitizens; i++){
						citizens[i].friendRadius = citizens[i].friendRadius + shockNetRadiusMagnitude;
					}
				}
				
				// Each citizen draws its own uniform number, so on average shockBlissFraction of
				// them are hit (about 160 of 1600 at 0.1); a hit wSelf_i of 0.5 becomes 1.5 with
				// magnitude 3.
				if (model.schedule.getSteps() == shockBlissStep){
					for (int i=0; i< numCitizens; i++){
						if (random.nextDouble() < shockBlissFraction){
							citizens[i].wSelf_i = citizens[i].wSelf_i * shockBlissMagnitude;
					}
					}
				}
				
			// Runs on every step, not only on shock steps, so superStars is emptied each step
			// after the agents have acted.
			if (superstarsNetwork){
				model.superStars.clear();
			}
			
			}
			
		};
		
		// Runs at ordering 1, before the agents: edges for friends gained are added first, edges
		// for friends lost are removed, and only then is the matrix rebuilt, so it reflects both
		// changes.
		Steppable setAdjacencyMatrix = new Steppable() {
			public void step(SimState state) {
				Model model = (Model) state;
				addEdges();
				removeEdges();
				// Citizens are the only nodes added, in index order, so the matrix rows follow
				// citizen indices.
				adjacencyMatrix = model.network.getAdjacencyMatrix();
			}
		};

		// Ordering 0 makes the statistics describe the state left by the previous step, before
		// this step's edge updates and agent actions.
		Steppable stepStart = new Steppable() {
			public void step(SimState state) {
				calcStats();
			}
		};

		// Just after super.start() the step count is zero, so the distance table is rebuilt on
		// every start, after the grid size has been fixed.
		if (schedule.getSteps() <= 1) {
			setDistanceTable();
		}

		// schedule actions

		schedule.scheduleRepeating(Schedule.EPOCH, 0, stepStart);
		// Orderings set the order within one step: 0 statistics, 1 edges, 2 central, 3
		// non-central, 4 citizens, 5 shocks; all of them repeat every step from the epoch.
		schedule.scheduleRepeating(Schedule.EPOCH, 1, setAdjacencyMatrix);
		schedule.scheduleRepeating(Schedule.EPOCH, 5, setShock); // after citizen actions
		}

	/**
	 * On the default 40 by 40 grid the centre is (20, 20); for an odd width the integer division
	 * picks the lower middle cell.
	 */
	public void setDistanceTable() {
		distances = new Hashtable(gridWidth * gridHeight);
		int xm = gridWidth / 2;
		int ym = gridHeight / 2;
		for (int i = 0; i < gridWidth; i++) {
			for (int j = 0; j < gridHeight; j++) {
				// For example, cell (23, 24) gets sqrt(9 + 16) = 5.0; Int2D compares by its
				// coordinates, so a new Int2D with the same x and y finds the entry.
				distances.put(new Int2D(i, j), new Double(Math.sqrt((i - xm) * (i - xm) + (j - ym) * (j - ym))));
			}
		}
	}

	public void createCentral() {
		central = new Central(bliss_c, wSelf_c, wSocial_c);
		central.action = bliss_c;
		// Ordering 2 runs the central agent after the edge update and before the non-central agent
		// and the citizens.
		schedule.scheduleRepeating(Schedule.EPOCH, 2, central);
	}

	public void createNonCentral() { 
		nonCentral = new NonCentral(bliss_nc, wSelf_nc, wSocial_nc, wCentral_nc);
		nonCentral.action = bliss_nc;
		// Ordering 3 runs the non-central agent after the central agent and before the citizens.
		schedule.scheduleRepeating(Schedule.EPOCH, 3, nonCentral);
	}

	public void createCitizens() {
		// Integer arithmetic; with density 50 on 40 by 40 this gives 800, and the product is taken
		// before the division, so no fraction is lost to early truncation.
		numCitizens = (populationDensity * gridHeight * gridWidth) / 100;
		citizens = new Citizen[numCitizens];
		Int2D newLocation;
		for (int i = 0; i < numCitizens; i++) {
			// Each citizen draws its own bliss; the citizen index doubles as its ID, which
			// addEdges later puts into edge labels.
			double b = pickFromDistribution(blissDistribution);
			citizens[i] = new Citizen(i, b, wSelf_i, wSocial_i, wNonCentral_i, wCentral_i, initialNetworkRatio, initialNeighborhoodRadius, initialFriendRadius, numRewirings, probabilitySuperstar);
			// The starting action equals the raw bliss and is set before the extremism step, so
			// extremist multipliers change bliss but leave this initial action as it was.
			citizens[i].action = citizens[i].bliss;
			
			if (citizens[i].bliss > maxA){
				maxA= citizens[i].bliss;
			}
				
			// Picks a random free cell and removes it; MASON's Bag.remove(int) moves the last
			// element into the gap, which is harmless because picks are random. A density above
			// 100 empties the bag, and nextInt(0) then throws.
			int newLocationIndex = random.nextInt(emptySpaces.numObjs);
			newLocation = (Int2D) emptySpaces.objs[newLocationIndex];
			emptySpaces.remove(newLocationIndex);
			lattice.setObjectLocation(citizens[i], newLocation);
			network.addNode(citizens[i]);
			
			// Each citizen is scheduled at ordering 4, after the central and non-central agents in
			// every step.
			schedule.scheduleRepeating(Schedule.EPOCH, 4, citizens[i]);
			
			// One draw r sets both radii and replaces whatever friendRadius the constructor set.
			// With the defaults, r = 0.05 gives high and high, r = 0.2 gives low then high, and r
			// = 0.5 gives low and low.
			if (mixedRadiusModel){
				double r = random.nextDouble();
				if (r < percentHighRadius){
					citizens[i].friendRadius = highRadius;
				}
				else{
					citizens[i].friendRadius = lowRadius;
				}
				
				// The threshold for friendRadius2 is the wider percentHighRadius +
				// shockNetFraction (0.35 by default), so every citizen with a high friendRadius
				// also has a high friendRadius2.
				if (r < percentHighRadius + shockNetFraction){
					citizens[i].friendRadius2 = highRadius;
				}
				else{
					citizens[i].friendRadius2 = lowRadius;
				}
			}
		}

		// Runs after all citizens are placed, so the cutoff is taken over the full bliss sample.
		if (extremism) {
			double[] b = new double[numCitizens];
			for (int i = 0; i < numCitizens; i++) {
				b[i] = citizens[i].bliss;  // put all blisses in an array
			}
			Arrays.sort(b, 0, numCitizens); // get cutoff
			// For 1600 citizens at 1 percent, n = (int)(0.99 * 1600) = 1584, so the cutoff is the
			// 1584th smallest bliss, at index 1583; an n of 0 would index -1 and throw.
			int n = (int) ((1.0 - extremismPercent) * numCitizens);
			double extremistCutoff = b[n-1];
			for (int i = 0; i < numCitizens; i++){
				// A strict comparison: citizens tied with the cutoff are not multiplied, so at
				// most numCitizens - n citizens (16 here) are affected.
				if(citizens[i].bliss > extremistCutoff){
					citizens[i].bliss= citizens[i].bliss*extremismMultiplier;
					if (citizens[i].bliss > maxA){
						maxA= citizens[i].bliss;
					}
				}
			}
		}
	}

	
	/**
	 * Each branch tests its own name, so at most one applies; an unknown name returns bliss_i, the
	 * same as "identical".
	 */
	public double pickFromDistribution(String d){
		double p = bliss_i; // defaults to identical blisses
		if ("identical".equals(d)){
			p = bliss_i;
		}
		if ("uniform".equals(d)){
			// Uniform on [0, 2 * bliss_i), which keeps the mean at bliss_i.
			p = random.nextDouble()*(bliss_i*2); 
		}
		if ("normal".equals(d)){
			p = ((random.nextGaussian()*stdDevBliss_i)+bliss_i);
		}
		if ("cauchy".equals(d)){
			// Ratio of two independent normal draws with the same mean and spread; the denominator
			// can fall near zero, which gives very large values of either sign.
			double cp = ((random.nextGaussian()*stdDevBliss_i)+bliss_i);
			double cp2 = ((random.nextGaussian()*stdDevBliss_i)+bliss_i);
			p = cp/cp2;
		}
		if ("exponential".equals(d)){
			// Inverse-transform exponential draw with mean bliss_i: -bliss_i * ln(U) for U uniform
			// on [0, 1).
			p = (-bliss_i*Math.log(random.nextDouble()));
		}
		if ("gamma".equals(d)){
			p = 0;
			// Sums gammaC exponential draws, each with mean bliss_i / gammaC, so the total has
			// mean bliss_i; with gammaC = 1 this is the exponential case.
			for(int j=1; j<= gammaC; j++){ 
				p = p + ((-(bliss_i/gammaC)*Math.log(random.nextDouble()))); 
			}
		}
		if ("oneplusgamma".equals(d)){
			// The same sum shifted up by 1, so values start at 1 and the mean is 1 + bliss_i.
			p = 1;
			for(int j=1; j<= gammaC; j++){ 
				p = p + ((-(bliss_i/gammaC)*Math.log(random.nextDouble()))); 
			}
		}
		
		if ("lognormal".equals(d)){
			// Divides the target mean by exp(sd^2 / 2) to get the median, so the lognormal mean
			// stays at bliss_i; with mean 1 and sd 0.25 the median is about 0.969.
			double medianBliss = bliss_i/Math.exp((.5*stdDevBliss_i*stdDevBliss_i));
			p = medianBliss*(Math.exp(random.nextGaussian()*stdDevBliss_i));
		}
		
		return p;
		}
	
	/**
	 * Multiplies uniform draws until their product drops to e^-lambda or below, then returns one
	 * less than the number of draws; for lambda = 1 the threshold is about 0.368.
	 */
	public static int getPoisson(double lambda) {
		  double L = Math.exp(-lambda);
		  double p = 1.0;
		  int k = 0;
		  do {
		    k++;
		    // Uses Math.random rather than the model's seeded generator, so results from this
		    // method do not follow the run seed.
		    p *= Math.random();
		  } while (p > L);
		  return k - 1;
		}
	
	/**
	 * Called once from start() and then every step at ordering 1; it reads newFriends as each
	 * citizen left it and does not clear the list.
	 */
	public void addEdges() {
		// add edges
		for (int i = 0; i < numCitizens; i++) {
			for (int j = 0; j < citizens[i].newFriends.numObjs; j++) {
				// The label holds the citizen index and the friend's ID, for example "3 17" for
				// citizen 3 befriending the citizen with ID 17.
				network.addEdge(citizens[i], citizens[i].newFriends.objs[j], (i + " " + ((Citizen) citizens[i].newFriends.objs[j]).ID));
			}
		}

	}

	// remove edges that are no longer there

	public void removeEdges() {
		// Looks up each lost friend's edge by its endpoints and removes it; it runs after addEdges
		// in the same step.
		for (int i = 0; i < numCitizens; i++) {
			for (int j = 0; j < citizens[i].lostFriends.numObjs; j++) {
				Edge oldEdge = network.getEdge(citizens[i], citizens[i].lostFriends.objs[j]);
				network.removeEdge(oldEdge);
			}
		}
	}

	/**
	 * Averages all citizens' actions and copies the two special agents' actions into the static
	 * summaries; with zero citizens, 0.0 / 0 gives NaN.
	 */
	public void calcStats() {
		double total = 0.0;
		for (int i = 0; i < numCitizens; i++) {
			total = total + citizens[i].action;
		}
		meanCitizenAction = total / numCitizens; // normalize
		nonCentralAction = nonCentral.action;
		centralAction = central.action; // so it's with the other summary statistics in the end

		// The step count read here is the number of completed steps, and each snapshot block runs
		// on exactly one step per run.
		if (this.schedule.getSteps()==20) {
			meanCitizenAction20 = meanCitizenAction;
			nonCentralAction20 = nonCentralAction;
			centralAction20 = centralAction;
			double[] a = new double[numCitizens];
			for (int i = 0; i < numCitizens; i++) {
				a[i] = citizens[i].action;
			}
			// Percentile does not need sorted input; the 90th value of 1600 actions comes from its
			// default interpolation between neighbouring ranks.
			Arrays.sort(a);
			p90step20 = percentile.evaluate(a, 90);
			p95step20 = percentile.evaluate(a, 95);
			// The clustering coefficient is computed over the network as it stands before this
			// step's edge update.
			clusteringCoef20 = NetworkStatistics.getClusteringCoefficient(network);
			}
		if (this.schedule.getSteps()==40) {
			meanCitizenAction40 = meanCitizenAction;
			nonCentralAction40 = nonCentralAction;
			centralAction40 = centralAction;
			double[] a = new double[numCitizens];
			for (int i = 0; i < numCitizens; i++) {
				a[i] = citizens[i].action;
			}
			Arrays.sort(a);
			p90step40 = percentile.evaluate(a, 90);
			p95step40 = percentile.evaluate(a, 95);
			clusteringCoef40 = NetworkStatistics.getClusteringCoefficient(network);

			}
		
		// The step-60 snapshot records actions and percentiles but no network statistic.
		if (this.schedule.getSteps()==60) {
			meanCitizenAction60 = meanCitizenAction;
			nonCentralAction60 = nonCentralAction;
			centralAction60 = centralAction;
			double[] a = new double[numCitizens];
			for (int i = 0; i < numCitizens; i++) {
				a[i] = citizens[i].action;
			}
			Arrays.sort(a);
			p90step60 = percentile.evaluate(a, 90);
			p95step60 = percentile.evaluate(a, 95);

		}

		
	}
	

////////////////////////////////////////////////////////////////////////////////////////////////////
/////  MAIN
////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void main(String[] args) {
		// SETING UP THE BATCH FILE, IF IN BATCH MODE
		
		if (batchMode){
			// Counts runs across the whole sweep; it labels console output and the Run column of
			// the distribution file.
			int runCounter = 0;
		try {
		  // Each writer overwrites a file of that name in the working directory; the four streams
		  // stay open for the whole sweep.
		  PrintWriter pw = new PrintWriter(new FileWriter(new File("RevolutionExperimentData.csv")));
		  PrintWriter pwCitizenSteps = new PrintWriter(new FileWriter(new File("RevolutionExperimentDataCitizenSteps.csv")));
		  PrintWriter pwNonCentralSteps = new PrintWriter(new FileWriter(new File("RevolutionExperimentDataNonCentralSteps.csv")));
		  PrintWriter pwCentralSteps = new PrintWriter(new FileWriter(new File("RevolutionExperimentDataCentralSteps.csv")));
		  PrintWriter pwAgentDistributions = new PrintWriter(new FileWriter(new File("RevolutionExperimentDataDistributions.csv")));

		  // The header column order must match the print order of each summary row at the end of a
		  // run; moving a field in one place misaligns the CSV.
		  pw.print("steps,searchPrecision,retainOldFriends,rewireNetwork,"+
		  "superstarsNetwork,probabilitySuperstar,numRewirings,populationDensity,blissDistribution,networkType,poissonNodeDistribution,"+
		  "initialNetworkRatio,initialNeighborhoodRadius,initialFriendRadius,shockNetFraction,shockBlissFraction,"+
		  "shockNetStep,shockNetMagnitude,");
		  pw.print("shockRadiusMagnitude,shockBlissStep,shockBlissMagnitude,bliss_i,stdDevBliss_i,"+
		  "bliss_c,bliss_nc,wSelf_c,wSocial_c,wSelf_nc,wSocial_nc,wCentral_nc,");
		  
		  pw.print("wSelf_i,wSocial_i,wCentral_i,wNonCentral_i,stdError,extremism?,extremismPercent,"+
		  "extremismMultiplier,shockNetMulti,");
		  
		  pw.print("mixedRadiusModel,percentHighRadius,lowRadius,highRadius,");
		  
		  pw.print("meanCitizenAction,nonCentralAction,centralAction,meanCitizenAction20,meanCitizenAction40,meanCitizenAction60,nonCentralAction20,nonCentralAction40,nonCentralAction60,centralAction20,centralAction40,centralAction60,");
		
		  pw.println("clustering20,centralization20,connectivity20,meanGeodesic20,clustering40,centralization40,connectivity40,meanGeodesic40,"+
		  "p90step20,p90step40,p90step60,p95step20,p95step40,p95step60");
		  
		  // One column per step, from 1 to runSteps; each run later adds one row with one value
		  // per completed step.
		  for (int i = 1; i <= runSteps; i++) {
			pwCitizenSteps.print("meanCitizen"+i+",");
			  }
			pwCitizenSteps.println();
			for (int i = 1; i <= runSteps; i++) {
				pwNonCentralSteps.print("nonCentral"+i+",");
				  }
			pwNonCentralSteps.println();
			for (int i = 1; i <= runSteps; i++) {
				pwCentralSteps.print("central"+i+",");
				  }
			pwCentralSteps.println();
			// Uses the constants rather than the setters' values; DENSITY / 100 is integer
			// division, equal to 1 at the default 100, giving 1600 agent columns.
			int numc = (HEIGHT * WIDTH * (DENSITY / 100));
			pwAgentDistributions.print("steps,searchPrecision,retainOldFriends,rewireNetwork,"+
					  "superstarsNetwork,probabilitySuperstar,numRewirings,populationDensity,blissDistribution,networkType,poissonNodeDistribution,"+
					  "initialNetworkRatio,initialNeighborhoodRadius,initialFriendRadius,shockNetFraction,shockBlissFraction,"+
					  "shockNetStep,shockNetMagnitude,");
			  		
			pwAgentDistributions.print("shockRadiusMagnitude,shockBlissStep,shockBlissMagnitude,bliss_i,stdDevBliss_i,"+
					  "bliss_c,bliss_nc,wSelf_c,wSocial_c,wSelf_nc,wSocial_nc,wCentral_nc,");
					  
			pwAgentDistributions.print("wSelf_i,wSocial_i,wCentral_i,wNonCentral_i,stdError,extremism?,extremismPercent,"+
					  "extremismMultiplier,shockNetMulti,");
				  
			pwAgentDistributions.print("mixedRadiusModel,percentHighRadius,lowRadius,highRadius,");
			
			pwAgentDistributions.print("clustering20,centralization20,connectivity20,meanGeodesic20,clustering40,centralization40,connectivity40,meanGeodesic40,");

			pwAgentDistributions.print("meanCitizenAction,nonCentralAction,centralAction,"
					+ "meanCitizenAction20,meanCitizenAction40,meanCitizenAction60,nonCentralAction20,"
					+ "nonCentralAction40,nonCentralAction60,centralAction20,centralAction40,centralAction60,");	
			
			// After Run and Measure, each distribution row lists one value per citizen, in index
			// order.
			pwAgentDistributions.print("Run,Measure,");
			for (int i = 0; i < numc; i++){
				pwAgentDistributions.print("agent_"+i+",");
			}
			pwAgentDistributions.println();
			
		  
		 // Sweeps wCentral_nc from 0 to 4 in steps of 0.25 (17 values) and shockBlissFraction from
		 // 0.1 to 1.0 (10 values).
		 for (int a = 0; a<=16; a++) {
		  	setWCentral_nc(0.25*a);
		  	for (int b = 1; b <=10; b++){
		  		setShockBlissFraction(0.1*b);
		  		// Each of these three loops runs exactly once as written.
		  		for(int h = 0; h <=0; h++) {
		  			
		  			for(int k = 1; k <= 1; k++) {
		  				
		  				for(int l = 1; l <= 1; l++) {
		  					for(int m = 1; m <=4; m++) {
		  		  			// friendRadius 1 to 4, with batchRuns repetitions each: 17 * 10 * 4 *
		  		  			// 10 = 6800 runs in total.
		  		  			setInitialFriendRadius(m);
		  		
		  		  			for (int d = 1; d <=batchRuns; d++){
		  		  				// Resets these statics to their constants before each run, so any
		  		  				// earlier change does not carry into the next run.
		  		  				setShockBlissMagnitude(SHOCK_BLISS_MAGNITUDE);
		  		  				setShockBlissStep(SHOCK_BLISS_STEP);
		  		  				setShockNetStep(SHOCK_NET_STEP);
		  		  				setInitialNetworkRatio(NETWORK_RATIO);
		  		  				setStdError(0);
		  		  				setNetworkType(NETWORK_TYPE);
		  		  			
		  		  				runCounter ++;
		  		  				
		  		  				// Two runs started within the same millisecond get the same seed.
		  		  				Model model = new Model(System.currentTimeMillis());
		  		  				model.start();
		  		  				
		  		  				long steps = 0;
		  		  				System.out.println("Run "+runCounter);
		  		  				// schedule.step returns false only when nothing is left to run; in
		  		  				// practice the break on runSteps below ends the loop.
		  		  				while (model.schedule.step(model)) {
		  		  		 	 			
		  		  		 	 			steps = model.schedule.getSteps();
		  		  		 	 			// Values printed after a step are those calcStats computed
		  		  		 	 			// at the start of that step, at ordering 0.
		  		  		 	 			pwCitizenSteps.print(meanCitizenAction+",");
		  		  		 	 			pwNonCentralSteps.print(nonCentralAction+",");  // non-central action
		  		  		 	 			pwCentralSteps.print(centralAction+","); // central action
		  		  		 	 			
		  		  		 	 			// Writes one bliss row and one action row at step count
		  		  		 	 			// 20, and one action row at 40; each row repeats the full
		  		  		 	 			// parameter and summary prefix.
		  		  		 	 			if(distributionExperiment){
		  		  		 	 				if(steps==20){
		  		  		 	 					pwAgentDistributions.print(steps+","+searchPrecision+","+retainOldFriends+","+rewireNetwork+","+
		  		  		 	 							superstarsNetwork+","+probabilitySuperstar+","+numRewirings+","+populationDensity+","+blissDistribution+","+
		  		  		 	 							networkType+","+poissonNodeDistribution+","+initialNetworkRatio+","+
		  		  		 	 							initialNeighborhoodRadius+","+initialFriendRadius+","+shockNetFraction+","+shockBlissFraction+","+
		  		  		 	 							shockNetStep+","+shockNetMagnitude+",");
		  		  		  						
		  		  							pwAgentDistributions.print(shockNetRadiusMagnitude+","+
		  		  							shockBlissStep+","+shockBlissMagnitude+","+bliss_i+","+stdDevBliss_i+","+
		  		  							bliss_c+","+bliss_nc+","+wSelf_c+","+wSocial_c+","+wSelf_nc+","+wSocial_nc+","+
		  		  							wCentral_nc+",");
		  		  										  		
		  		  							pwAgentDistributions.print(wSelf_i+","+wSocial_i+","+wCentral_i+","+wNonCentral_i+","+
		  		  							stdError+","+extremism+","+extremismPercent+","+extremismMultiplier+","+
		  		  							shockNetMulti+",");
		  		  										  										  																					
		  		  							pwAgentDistributions.print(mixedRadiusModel+","+percentHighRadius+","+lowRadius+","+
		  		  							highRadius+",");
		  		  							
		  		  							pwAgentDistributions.print(clusteringCoef20+","+centralizationIndex20+","+connectivityIndex20+","+
		  		  									meanGeodesic20+","+clusteringCoef40+","+centralizationIndex40+","+connectivityIndex40+","+
		  		  									meanGeodesic40+",");
		  		  						
		  		  							pwAgentDistributions.print(meanCitizenAction+","+nonCentralAction+","+
		  		  									centralAction+","+
		  		  									meanCitizenAction20+","+meanCitizenAction40+","+meanCitizenAction60+","+
		  		  									nonCentralAction20+","+nonCentralAction40+","+nonCentralAction60+","+
		  		  									centralAction20+","+centralAction40+","+centralAction60+",");
		  		  										  			
		  		  									// Measure "bliss" records each citizen's final
		  		  									// bliss, including any extremism multiplier.
		  		  									pwAgentDistributions.print(runCounter+","+"bliss"+",");
		  		  									for(int i=0; i<numCitizens;i++){
		  		  										pwAgentDistributions.print(model.citizens[i].bliss+",");
		  		  									}
		  		  				 		 	 			pwAgentDistributions.println();
		  		  		 	 					
		  		  		 	 					pwAgentDistributions.print(steps+","+searchPrecision+","+retainOldFriends+","+rewireNetwork+","+
		  		  										  			superstarsNetwork+","+probabilitySuperstar+","+numRewirings+","+populationDensity+","+blissDistribution+","+
		  		  										  			networkType+","+poissonNodeDistribution+","+initialNetworkRatio+","+
		  		  										  			initialNeighborhoodRadius+","+initialFriendRadius+","+shockNetFraction+","+shockBlissFraction+","+
		  		  										  			shockNetStep+","+shockNetMagnitude+",");
		  		  		  						
		  		  		  								pwAgentDistributions.print(shockNetRadiusMagnitude+","+
		  		  		  										  					shockBlissStep+","+shockBlissMagnitude+","+bliss_i+","+stdDevBliss_i+","+
		  		  		  										  					bliss_c+","+bliss_nc+","+wSelf_c+","+wSocial_c+","+wSelf_nc+","+wSocial_nc+","+
		  		  		  										  					wCentral_nc+",");
		  		  										  		
		  		  										  			pwAgentDistributions.print(wSelf_i+","+wSocial_i+","+wCentral_i+","+wNonCentral_i+","+
		  		  										  								stdError+","+extremism+","+extremismPercent+","+extremismMultiplier+","+
		  		  										  								shockNetMulti+",");
		  		  										  			
		  		  										  			pwAgentDistributions.print(mixedRadiusModel+","+percentHighRadius+","+lowRadius+","+
		  		  										  									highRadius+",");
		  		  										  			
		  		  										  			pwAgentDistributions.print(clusteringCoef20+","+centralizationIndex20+","+connectivityIndex20+","+
  		  										  							meanGeodesic20+","+clusteringCoef40+","+centralizationIndex40+","+connectivityIndex40+","+
  		  										  							meanGeodesic40+",");
		  		  										  			
		  		  										  			pwAgentDistributions.print(meanCitizenAction+","+nonCentralAction+","+centralAction+","+
  		  										  									meanCitizenAction20+","+meanCitizenAction40+","+meanCitizenAction60+","+
  		  										  									nonCentralAction20+","+nonCentralAction40+","+nonCentralAction60+","+
  		  										  									centralAction20+","+centralAction40+","+centralAction60+",");

		  		  												  // Same prefix as the bliss row, then every citizen's
		  		  												  // current action.
		  		  												  pwAgentDistributions.print(runCounter+","+"action20"+",");
		  		  												  for(int i=0; i<numCitizens;i++){
		  		  													pwAgentDistributions.print(model.citizens[i].action+",");
		  		  												  }
		  		  												  		 	 			
		  		  												  pwAgentDistributions.println();
		  		  		  		 	 			}
		  		  																	
		  		  		 	 				// Only an action row is written at step 40, with the
		  		  		 	 				// same prefix layout.
		  		  		 	 				if(steps==40){
		  		  		 	 					pwAgentDistributions.print(steps+","+searchPrecision+","+retainOldFriends+","+rewireNetwork+","+
		  		  										  			superstarsNetwork+","+probabilitySuperstar+","+numRewirings+","+populationDensity+","+blissDistribution+","+
		  		  										  			networkType+","+poissonNodeDistribution+","+initialNetworkRatio+","+
		  		  										  			initialNeighborhoodRadius+","+initialFriendRadius+","+shockNetFraction+","+shockBlissFraction+","+
		  		  										  			shockNetStep+","+shockNetMagnitude+",");
		  		  		  						
		  		  										  			pwAgentDistributions.print(shockNetRadiusMagnitude+","+
		  		  										  									shockBlissStep+","+shockBlissMagnitude+","+bliss_i+","+stdDevBliss_i+","+
		  		  										  									bliss_c+","+bliss_nc+","+wSelf_c+","+wSocial_c+","+wSelf_nc+","+wSocial_nc+","+
		  		  										  									wCentral_nc+",");
		  	  		  										  		
		  	  		  										  		pwAgentDistributions.print(wSelf_i+","+wSocial_i+","+wCentral_i+","+wNonCentral_i+","+
 		  	  		  										  				stdError+","+extremism+","+extremismPercent+","+extremismMultiplier+","+
 		  	  		  										  				shockNetMulti+",");
		  	  		  										  			
 		  	  		  										  		pwAgentDistributions.print(mixedRadiusModel+","+percentHighRadius+","+lowRadius+","+
 		  	  		  										  								highRadius+",");
		  	  		  										  			
		  	  		  										 pwAgentDistributions.print(clusteringCoef20+","+centralizationIndex20+","+connectivityIndex20+","+
		  	  		  										  									meanGeodesic20+","+clusteringCoef40+","+centralizationIndex40+","+connectivityIndex40+","+
		  	  		  										  									meanGeodesic40+",");
		  	  		  										  			
		  	  		  										pwAgentDistributions.print(meanCitizenAction+","+nonCentralAction+","+centralAction+","+
		  	  		  												  								meanCitizenAction20+","+meanCitizenAction40+","+meanCitizenAction60+","+
		  	  		  												  								nonCentralAction20+","+nonCentralAction40+","+nonCentralAction60+","+
		  	  		  												  								centralAction20+","+centralAction40+","+centralAction60+",");

		  	  		  												  pwAgentDistributions.print(runCounter+","+"action40"+",");
		  	  		  												  for(int i=0; i<numCitizens;i++){
		  	  		  													pwAgentDistributions.print(model.citizens[i].action+",");
		  	  		  												  }
		  	  		  												  		 	 			
		  	  		  		 	 										pwAgentDistributions.println();
		  		  		  		 	 			}
		  		  		 	 			}
		  		  		 	 			
		  		  		 	 			// Runs after the distribution rows, so step counts 20 and
		  		  		 	 			// 40 are written before a run of 41 ends.
		  		  		 	 			if (steps >= runSteps)
		  		  		 	 					break;
		  		  		 	 			
		  		  		 	 			}     	// end while
		  		  		 	 			
		  		  		 	 			// One summary row per run, holding the settings followed
		  		  		 	 			// by the final static statistics, in the header's order.
		  		  		 	 			pw.print(steps+","+searchPrecision+","+retainOldFriends+","+rewireNetwork+","+
		  		  		 	 	 				  superstarsNetwork+","+probabilitySuperstar+","+numRewirings+","+populationDensity+","+blissDistribution+","+
		  		  		 	 	 				  networkType+","+poissonNodeDistribution+","+initialNetworkRatio+","+
		  		  		 	 	 				  initialNeighborhoodRadius+","+initialFriendRadius+","+shockNetFraction+","+shockBlissFraction+","+
		  		  		 	 	 				  shockNetStep+","+shockNetMagnitude+",");
		  		  		 	 	 		  		  						
		  		  		 	 	 				  		pw.print(shockNetRadiusMagnitude+","+
		  		  		 	 	 				  				shockBlissStep+","+shockBlissMagnitude+","+bliss_i+","+stdDevBliss_i+","+
		  		  		 	 	 				  				bliss_c+","+bliss_nc+","+wSelf_c+","+wSocial_c+","+wSelf_nc+","+wSocial_nc+","+
		  		  		 	 	 				  				wCentral_nc+",");
		  		  		 	 	 				  					
		  		  		 	 	 				  		pw.print(wSelf_i+","+wSocial_i+","+wCentral_i+","+wNonCentral_i+","+
		  		  		 	 	 				  				stdError+","+extremism+","+extremismPercent+","+extremismMultiplier+","+
		  		  		 	 	 				  				shockNetMulti+",");
		  		  		 	 	 				  		
		  		  		 	 	 				  		pw.print(mixedRadiusModel+","+percentHighRadius+","+lowRadius+","+
		  		  		 	 	 				  				highRadius+",");
		  		  		 	 	 				  		
		  		  		 	 	 				  			pw.print(meanCitizenAction+","+nonCentralAction+","+centralAction+","+
		  		  		 	 	                 			meanCitizenAction20+","+meanCitizenAction40+","+meanCitizenAction60+","+
		  		  		 	 	                 			nonCentralAction20+","+nonCentralAction40+","+nonCentralAction60+","+
		  		  		 	 	                 			centralAction20+","+centralAction40+","+centralAction60+",");
		  		  		 	 	 				  					
		  		  		 	 	 				  				// println ends the row; its last fields are the
		  		  		 	 	 				  				// percentiles, matching the end of the header.
		  		  		 	 	 				  				pw.println(clusteringCoef20+","+centralizationIndex20+","+connectivityIndex20+","+
		  		  		 	 	 				  									meanGeodesic20+","+clusteringCoef40+","+centralizationIndex40+","+connectivityIndex40+","+
		  		  		 	 	 				  									meanGeodesic40+","+p90step20+","+p90step40+","+p90step60+","+
		  		  		 	 	 				  									p95step20+","+p95step40+","+p95step60);
		  		  		 	 	 				  		
		  		  		 	 	 				  		// Ends this run's row in each of the three step
		  		  		 	 	 				  		// files, so row k in each file belongs to run k.
		  		  		 	 	 				  		pwCitizenSteps.println();
		  		  		 	 	 				  		pwNonCentralSteps.println();  // non-central action
		  		  		 	 	 				  		pwCentralSteps.println(); // central action
		  		  		 	 	 				  		
		  		  		  // Called before the next Model is built; the statics keep their values
		  		  		  // into the next run unless they are reset.
		  		  		  model.finish();
		  		  		  System.gc();
		  		  				}
		  		  			}// m friend radius
		  		  				}// l
		  		  			}// k
		  		  		}//h
		  		  	}// b
		  		  }//a
		 // Closing flushes the buffered rows; this is reached only when the whole sweep finishes
		 // without an IOException.
		 pw.close();	
		 pwCitizenSteps.close();
		 pwNonCentralSteps.close();
		 pwCentralSteps.close();
		 pwAgentDistributions.close();
		 } catch(	IOException e){
			e.printStackTrace();
			// Any write or open failure ends the program with status 1.
			System.exit(1);
		 }
		// Exits after the sweep, so the single-run branch below runs only when batchMode is false.
		System.exit(0);
		}

		
		// A single run with no file output; each completed step count is printed until runSteps is
		// reached.
		if (!batchMode) {	

			long steps = 0;

			Model model = new Model(System.currentTimeMillis());
			model.start();
			while (model.schedule.step(model)) {
				
				steps = model.schedule.getSteps();
				System.out.println("step: "+steps);
					if (steps >= runSteps)
							break;
			}
				
			model.finish();
			System.exit(0);
		}
	}

}
