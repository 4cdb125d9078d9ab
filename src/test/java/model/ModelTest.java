/*
 * Builds Model in this JVM from a seed, calls start, and steps its schedule as often as each test
 * needs. Model's parameters are static and set through setters, so they outlive any one model.
 * resetStatics restores the defaults after each test so that settings cannot leak into later
 * tests. The tests check the clustering coefficient, network edges, action choice, friend choice
 * for each network type, shock timing, creation options and mobility.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import sim.field.network.Edge;
import sim.util.Bag;
import sim.util.Int2D;

public class ModelTest {

	@After
	public void resetStatics(){
		
		Model.setInitialFriendRadius(Model.INITIAL_FRIEND_RADIUS);
		Model.setStdError(Model.STANDARD_ERROR);
		Model.setNetworkType(Model.NETWORK_TYPE);
		Model.setPopulationDensity(Model.DENSITY);
		Model.setShockBlissStep(Model.SHOCK_BLISS_STEP);
		Model.setShockBlissFraction(Model.SHOCK_BLISS_FRACTION);
		Model.setShockNetStep(Model.SHOCK_NET_STEP);
		Model.setExtremism(false);
		Model.setMixedRadiusModel(false);
		Model.mobility = false;
		
	}

	//start a model and step it n times, as Model's main does
	private Model run(long seed, int n){
		
		Model model = new Model(seed);
		model.start();
		for(int i = 0; i < n; i++){
			model.schedule.step(model);
		}
		return model;
		
	}

	@Test
	public void clusteringCoefficientAtStep20IsBetweenZeroAndOne(){
		
		// Zeroed first, so a value left by an earlier model cannot pass the check. Twenty-one
		// steps take the run past step 20.
		Model.clusteringCoef20 = 0;
		run(1, 21);
		assertTrue(Model.clusteringCoef20 > 0 && Model.clusteringCoef20 < 1);
		
	}

	@Test
	public void networkHoldsOneEdgePerFriendTie(){
		
		Model.setInitialFriendRadius(3);
		Model.setStdError(0);
		Model model = run(7, 41);
		// Edges are added and then removed before counting, and after both calls the network must
		// hold one edge per friend tie. 12800 is the tie count for this seed with radius 3 and no
		// error.
		model.addEdges();
		model.removeEdges();
		
		int ties = 0;
		// The set compares by identity, so an Edge reached from more than one citizen is counted
		// once.
		Set<Edge> edges = Collections.newSetFromMap(new IdentityHashMap<Edge, Boolean>());
		for(int i = 0; i < model.numCitizens; i++){
			ties += model.citizens[i].friends.numObjs;
			Bag e = model.network.getEdges(model.citizens[i], null);
			for(int j = 0; j < e.numObjs; j++){
				edges.add((Edge) e.objs[j]);
			}
		}
		assertEquals(12800, ties);
		assertEquals(ties, edges.size());
		
	}

	@Test
	public void agentsChooseTheActionThatMaximisesTheirUtility(){
		
		Model.setStdError(0);
		Model model = run(3, 2);
		double p = Model.searchPrecision;
		
		Central c = model.central;
		// The central actor's action must be the weighted mean of its bliss and its community. For
		// example, weights 1 and 1 with bliss 0.8 and community 0.4 give 0.6. The tolerance is
		// searchPrecision.
		assertEquals((c.wSelf_c*c.bliss + c.wSocial_c*c.community)/(c.wSelf_c + c.wSocial_c), c.action, p);
		
		NonCentral nc = model.nonCentral;
		assertEquals((nc.wSelf_nc*nc.bliss + nc.wSocial_nc*nc.community + nc.wCentral_nc*c.action)
				/(nc.wSelf_nc + nc.wSocial_nc + nc.wCentral_nc), nc.action, p);
		
		for(Citizen ci : model.citizens){
			double best = (ci.wSelf_i*ci.bliss + ci.wSocial_i*ci.community + ci.wNonCentral_i*nc.action + ci.wCentral_i*c.action)
					/(ci.wSelf_i + ci.wSocial_i + ci.wNonCentral_i + ci.wCentral_i);
			// A citizen's best action is clamped to [minA, maxA].
			assertEquals(Math.min(Math.max(best, Model.minA), Model.maxA), ci.action, p);
		}
		
		//a citizen without friends is pulled towards no other action than its own
		Citizen alone = model.citizens[0];
		// With no friends, calcCommunity must set community to the citizen's own action.
		alone.friends.clear();
		alone.calcCommunity();
		assertEquals(alone.action, alone.community, 0);
		
	}

	@Test
	public void friendsFollowTheNetworkType(){
		
		Model.setInitialFriendRadius(2);
		Model model = run(5, 1);
		Citizen c = model.citizens[0];
		
		//type 1: the networkSize possible friends whose actions are closest to the bliss point
		c.setFriends();
		// Radius 2 gives 24 candidates: a 5 by 5 square around the citizen, minus the citizen
		// itself.
		assertEquals(24, c.possibleFriends.numObjs);
		assertEquals(c.networkSize, c.friends.numObjs);
		double farthestFriend = 0;
		for(int i = 0; i < c.friends.numObjs; i++){
			farthestFriend = Math.max(farthestFriend, Math.abs(c.bliss - ((Citizen) c.friends.objs[i]).action));
		}
		for(int i = 0; i < c.possibleFriends.numObjs; i++){
			Citizen other = (Citizen) c.possibleFriends.objs[i];
			if(!c.friends.contains(other)){
				assertTrue(Math.abs(c.bliss - other.action) >= farthestFriend);
			}
		}
		// A copy is kept because the next setFriends call replaces the friends.
		Bag closest = new Bag(c.friends);
		
		//type 2: those and the lattice neighbours
		Model.setNetworkType(2);
		c.setFriends();
		// Type 2 holds the closest friends plus every lattice neighbour, so the count is the sum
		// of the two.
		assertEquals(closest.numObjs + c.neighbors.numObjs, c.friends.numObjs);
		
		//type 0: the lattice neighbours; friends lost since type 2 feed lostFriends
		Model.setNetworkType(0);
		c.setFriends();
		// Type 0 keeps only the 8 cells at distance 1.
		assertEquals(8, c.friends.numObjs);
		Int2D here = model.lattice.getObjectLocation(c);
		for(int i = 0; i < c.friends.numObjs; i++){
			Int2D there = model.lattice.getObjectLocation(c.friends.objs[i]);
			int dx = Math.abs(here.x - there.x), dy = Math.abs(here.y - there.y);
			// Distance wraps around the grid edges, so cells on opposite borders are neighbours.
			assertTrue(Math.min(dx, Model.gridWidth - dx) <= 1 && Math.min(dy, Model.gridHeight - dy) <= 1);
		}
		for(int i = 0; i < closest.numObjs; i++){
			// An earlier friend is in lostFriends exactly when it is no longer a friend.
			assertEquals(!c.friends.contains(closest.objs[i]), c.lostFriends.contains(closest.objs[i]));
		}
		
	}

	@Test
	public void shocksStrikeAtTheirSteps(){
		
		Model.setShockBlissStep(3);
		Model.setShockBlissFraction(1.0);
		Model.setShockNetStep(3);
		// After three steps the shock has not struck, and the next step applies it. Fraction 1.0
		// means every citizen is shocked.
		Model model = run(2, 3);
		assertEquals(Model.WSELF_I, model.citizens[0].wSelf_i, 0);
		assertEquals(Model.INITIAL_FRIEND_RADIUS, model.citizens[0].friendRadius);
		
		model.schedule.step(model);
		for(Citizen c : model.citizens){
			assertEquals(Model.WSELF_I*Model.shockBlissMagnitude, c.wSelf_i, 1e-12);
			assertEquals(Model.INITIAL_FRIEND_RADIUS + Model.shockNetRadiusMagnitude, c.friendRadius);
		}
		
	}

	@Test
	public void citizensAreCreatedWithTheChosenOptions(){
		
		Model.setExtremism(true);
		Model.setMixedRadiusModel(true);
		Model model = run(4, 0);
		
		//extremism: the top extremismPercent of blisses are multiplied
		int extremists = 0;
		for(Citizen c : model.citizens){
			// Citizens start with bliss equal to action unless they are extremists. An extremist's
			// bliss is its action times extremismMultiplier, and it must still be at most maxA.
			// With this seed there are 16 extremists.
			if(c.bliss != c.action){
				extremists++;
				assertEquals(c.action*Model.extremismMultiplier, c.bliss, 1e-12);
				assertTrue(c.bliss <= Model.maxA);
			}
			assertTrue(c.friendRadius == Model.highRadius || c.friendRadius == Model.lowRadius);
		}
		assertEquals(16, extremists);
		
		//every bliss distribution but cauchy and oneplusgamma has mean bliss_i
		for(String d : new String[]{"identical", "uniform", "normal", "exponential", "gamma", "lognormal"}){
			double total = 0;
			for(int i = 0; i < 20000; i++){
				total += model.pickFromDistribution(d);
			}
			// The mean of 20000 draws must be within 0.05 of bliss_i.
			assertEquals(d, Model.bliss_i, total/20000, 0.05);
		}
		
	}

	@Test
	public void mobileCitizensMoveToEmptySpaces(){
		
		Model.setPopulationDensity(50);
		Model.mobility = true;
		Model model = run(6, 0);
		Set<Int2D> start = new HashSet<Int2D>();
		for(Citizen c : model.citizens){
			start.add(model.lattice.getObjectLocation(c));
		}
		
		model.schedule.step(model);
		Set<Int2D> now = new HashSet<Int2D>();
		for(Citizen c : model.citizens){
			now.add(model.lattice.getObjectLocation(c));
		}
		assertEquals(model.numCitizens, now.size());
		// At density 50, every cell not occupied by a citizen is in emptySpaces.
		assertEquals(Model.gridWidth*Model.gridHeight - model.numCitizens, model.emptySpaces.numObjs);
		// At least one citizen must have moved during the step.
		assertTrue(!start.equals(now));
		for(int i = 0; i < model.emptySpaces.numObjs; i++){
			assertTrue(!now.contains(model.emptySpaces.objs[i]));
		}
		
	}

}
