package com.fenvelin.parser;

/**
 * A position projected onto the trail, with the metres walked and left along the trail in the
 * followed direction.
 */
public class ProjectionInformation extends GeoPointer {

	private static final long serialVersionUID = 1L;

	private final boolean onTrack;
	private final double traveledDistance;
	private final double remainingDistance;

	public ProjectionInformation(double latitude, double longitude, boolean onTrack,
			double traveledDistance, double remainingDistance) {
		super(latitude, longitude);
		this.onTrack = onTrack;
		this.traveledDistance = traveledDistance;
		this.remainingDistance = remainingDistance;
	}

	public boolean isOnTrack() {
		return onTrack;
	}

	public double getTraveledDistance() {
		return traveledDistance;
	}

	public double getRemainingDistance() {
		return remainingDistance;
	}
}
