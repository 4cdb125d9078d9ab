// Stands in for MASON's network-statistics add-on (sim.field.network.stats), which no registry serves.
// Model only declares one of these.
package sim.field.network.stats.actorcentrality;

public class FreemanNodeIndex {

}
