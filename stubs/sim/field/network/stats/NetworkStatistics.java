// Stands in for MASON's network-statistics add-on (sim.field.network.stats), which no registry serves.
// Only the clustering coefficient that Model writes out.
package sim.field.network.stats;

import java.util.HashMap;
import java.util.HashSet;

import sim.field.network.Edge;
import sim.field.network.Network;
import sim.util.Bag;

public class NetworkStatistics {

	//mean over the nodes of the share of pairs of a node's neighbours that are joined;
	//edges are taken as undirected and repeated edges count once
	public static double getClusteringCoefficient(Network network){
		
		Bag nodes = network.getAllNodes();
		HashMap<Object, HashSet<Object>> neighbors = new HashMap<Object, HashSet<Object>>();
		
		for(int i = 0; i < nodes.numObjs; i++){
			
			HashSet<Object> n = new HashSet<Object>();
			Bag edges = network.getEdges(nodes.objs[i], null);
			
			for(int j = 0; j < edges.numObjs; j++){
				n.add(((Edge) edges.objs[j]).getOtherNode(nodes.objs[i]));
			}
			
			n.remove(nodes.objs[i]);
			neighbors.put(nodes.objs[i], n);
			
		}
		
		double total = 0;
		
		for(int i = 0; i < nodes.numObjs; i++){
			
			Object[] n = neighbors.get(nodes.objs[i]).toArray();
			
			if(n.length < 2){
				continue;
			}
			
			int links = 0;
			
			for(int a = 0; a < n.length; a++){
				for(int b = a + 1; b < n.length; b++){
					if(neighbors.get(n[a]).contains(n[b])){
						links++;
					}
				}
			}
			
			total += 2.0*links/(n.length*(n.length - 1));
			
		}
		
		return total/nodes.numObjs;
	}

}
