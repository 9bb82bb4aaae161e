package com.fenvelin.libs.math;

import Jama.Matrix;

/**
 * Linear Kalman filter. buildKF makes a constant-acceleration model of one value: the state is
 * (value, rate, acceleration) and only the value is measured.
 */
public class KalmanFilter {

	private Matrix mF, mQ, mH, mR, mX, mP;

	/**
	 * @param dt time step
	 * @param processNoisePSD power spectral density of the jerk (white noise)
	 * @param measurementNoiseVariance variance of a measured value
	 */
	public static KalmanFilter buildKF(double dt, double processNoisePSD, double measurementNoiseVariance) {
		KalmanFilter kf = new KalmanFilter();
		double dt2 = dt * dt, dt3 = dt2 * dt;
		kf.mF = new Matrix(new double[][]{
				{1, dt, dt2 / 2},
				{0, 1, dt},
				{0, 0, 1}});
		kf.mQ = new Matrix(new double[][]{
				{dt3 * dt2 / 20, dt3 * dt / 8, dt3 / 6},
				{dt3 * dt / 8, dt3 / 3, dt2 / 2},
				{dt3 / 6, dt2 / 2, dt}}).times(processNoisePSD);
		kf.mH = new Matrix(new double[][]{{1, 0, 0}});
		kf.mR = new Matrix(new double[][]{{measurementNoiseVariance}});
		kf.mX = new Matrix(3, 1);
		kf.mP = Matrix.identity(3, 3);
		return kf;
	}

	public void setX(Matrix x) {
		mX = x;
	}

	public Matrix getX() {
		return mX;
	}

	/** Moves the state one step ahead. */
	public void predict() {
		mX = mF.times(mX);
		mP = mF.times(mP).times(mF.transpose()).plus(mQ);
	}

	/** Takes a measurement z (1x1). */
	public void correct(Matrix z) {
		Matrix s = mH.times(mP).times(mH.transpose()).plus(mR);
		Matrix k = mP.times(mH.transpose()).times(s.inverse());
		mX = mX.plus(k.times(z.minus(mH.times(mX))));
		mP = Matrix.identity(3, 3).minus(k.times(mH)).times(mP);
	}
}
