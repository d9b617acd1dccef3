/*
 * Stand-in for the device's CATS library (not the real library): the machine settings that
 * CatsClient reads, with the two fields the app uses.
 */
package jp.co.velralio.advop.cats.resources;

public class Sysconfig {

	private int plotColorModel;
	private int machine_destination;

	public int getPlotColorModel() {
		return plotColorModel;
	}

	public int getMachine_destination() {
		return machine_destination;
	}

	@Override
	public String toString() {
		return "Sysconfig{plotColorModel:" + plotColorModel + ", machine_destination:" + machine_destination + "}";
	}
}
