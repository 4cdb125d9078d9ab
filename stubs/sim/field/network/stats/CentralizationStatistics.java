// Stands in for MASON's network-statistics add-on (sim.field.network.stats), which no registry serves.
// Model only declares or constructs one of these.
package sim.field.network.stats;

public class CentralizationStatistics {

}
