/*
 * Stand-in for Ipopt's Java binding (org.coinor.Ipopt), which no registry serves. Written from its
 * callers in Statistics only: each solve is handed through JNA to the C interface of the real
 * solver, libipopt from Debian's coinor-libipopt1v5.
 */
package org.coinor;

import java.util.ArrayList;
import java.util.List;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public abstract class Ipopt {
	/** zero-based iRow and jCol indices */
	public static final int C_STYLE = 0;

	public interface EvalF extends Callback {
		int invoke(int n, Pointer x, int new_x, Pointer obj_value, Pointer user_data);
	}

	public interface EvalGradF extends Callback {
		int invoke(int n, Pointer x, int new_x, Pointer grad_f, Pointer user_data);
	}

	public interface EvalG extends Callback {
		int invoke(int n, Pointer x, int new_x, int m, Pointer g, Pointer user_data);
	}

	public interface EvalJacG extends Callback {
		int invoke(int n, Pointer x, int new_x, int m, int nele_jac, Pointer iRow, Pointer jCol,
				Pointer values, Pointer user_data);
	}

	public interface EvalH extends Callback {
		int invoke(int n, Pointer x, int new_x, double obj_factor, int m, Pointer lambda,
				int new_lambda, int nele_hess, Pointer iRow, Pointer jCol, Pointer values,
				Pointer user_data);
	}

	/** The functions of libipopt's C interface (IpStdCInterface.h) that a solve needs. */
	interface CInterface extends Library {
		Pointer CreateIpoptProblem(int n, double[] x_L, double[] x_U, int m, double[] g_L,
				double[] g_U, int nele_jac, int nele_hess, int index_style, EvalF eval_f,
				EvalG eval_g, EvalGradF eval_grad_f, EvalJacG eval_jac_g, EvalH eval_h);

		void FreeIpoptProblem(Pointer problem);

		int AddIpoptNumOption(Pointer problem, String keyword, double val);

		int AddIpoptIntOption(Pointer problem, String keyword, int val);

		int IpoptSolve(Pointer problem, double[] x, double[] g, double[] obj_val,
				double[] mult_g, double[] mult_x_L, double[] mult_x_U, Pointer user_data);
	}

	private static CInterface solver;

	private int n, m, nele_jac, nele_hess, index_style;
	private final List<Object[]> options = new ArrayList<Object[]>();
	private double[] x;
	/** Held while a solve runs, so that the collector keeps the callbacks that libipopt calls. */
	private Callback[] callbacks;

	protected abstract boolean get_bounds_info(int n, double[] x_L, double[] x_U, int m,
			double[] g_L, double[] g_U);

	protected abstract boolean get_starting_point(int n, boolean init_x, double[] x,
			boolean init_z, double[] z_L, double[] z_U, int m, boolean init_lambda,
			double[] lambda);

	protected abstract boolean eval_f(int n, double[] x, boolean new_x, double[] obj_value);

	protected abstract boolean eval_grad_f(int n, double[] x, boolean new_x, double[] grad_f);

	protected abstract boolean eval_g(int n, double[] x, boolean new_x, int m, double[] g);

	protected abstract boolean eval_jac_g(int n, double[] x, boolean new_x, int m, int nele_jac,
			int[] iRow, int[] jCol, double[] values);

	protected abstract boolean eval_h(int n, double[] x, boolean new_x, double obj_factor, int m,
			double[] lambda, boolean new_lambda, int nele_hess, int[] iRow, int[] jCol,
			double[] values);

	/** Records the problem's size; the solver problem itself is built by OptimizeNLP. */
	public boolean create(int n, int m, int nele_jac, int nele_hess, int index_style) {
		this.n = n;
		this.m = m;
		this.nele_jac = nele_jac;
		this.nele_hess = nele_hess;
		this.index_style = index_style;
		return true;
	}

	public boolean setNumericOption(String keyword, double val) {
		return options.add(new Object[] { keyword, val });
	}

	public boolean setIntegerOption(String keyword, int val) {
		return options.add(new Object[] { keyword, val });
	}

	/** Solves the problem with the options set so far and returns Ipopt's status. */
	public int OptimizeNLP() {
		synchronized (Ipopt.class) {
			if (solver == null) {
				solver = Native.load("ipopt", CInterface.class);
			}
		}
		double[] x_L = new double[n], x_U = new double[n], g_L = new double[m], g_U = new double[m];
		get_bounds_info(n, x_L, x_U, m, g_L, g_U);
		EvalF f = (nn, px, newx, pobj, u) -> {
			double[] obj = new double[1];
			boolean ok = eval_f(nn, px.getDoubleArray(0, nn), newx != 0, obj);
			pobj.setDouble(0, obj[0]);
			return ok ? 1 : 0;
		};
		EvalGradF gradF = (nn, px, newx, pgrad, u) -> {
			double[] grad = new double[nn];
			boolean ok = eval_grad_f(nn, px.getDoubleArray(0, nn), newx != 0, grad);
			pgrad.write(0, grad, 0, nn);
			return ok ? 1 : 0;
		};
		EvalG g = (nn, px, newx, mm, pg, u) -> {
			double[] gv = new double[mm];
			boolean ok = eval_g(nn, px.getDoubleArray(0, nn), newx != 0, mm, gv);
			pg.write(0, gv, 0, mm);
			return ok ? 1 : 0;
		};
		EvalJacG jacG = (nn, px, newx, mm, ne, pRow, pCol, pValues, u) -> sparse(pRow, pCol,
				pValues, ne, (iRow, jCol, values) -> eval_jac_g(nn, array(px, nn), newx != 0, mm, ne,
						iRow, jCol, values));
		EvalH h = (nn, px, newx, objFactor, mm, pLambda, newLambda, ne, pRow, pCol, pValues,
				u) -> sparse(pRow, pCol, pValues, ne, (iRow, jCol, values) -> eval_h(nn,
						array(px, nn), newx != 0, objFactor, mm, array(pLambda, mm),
						newLambda != 0, ne, iRow, jCol, values));
		callbacks = new Callback[] { f, gradF, g, jacG, h };
		Pointer problem = solver.CreateIpoptProblem(n, x_L, x_U, m, g_L, g_U, nele_jac, nele_hess,
				index_style, f, g, gradF, jacG, h);
		try {
			for (Object[] option : options) {
				if (option[1] instanceof Integer) {
					solver.AddIpoptIntOption(problem, (String) option[0], (Integer) option[1]);
				} else {
					solver.AddIpoptNumOption(problem, (String) option[0], (Double) option[1]);
				}
			}
			x = new double[n];
			get_starting_point(n, true, x, false, null, null, m, false, null);
			return solver.IpoptSolve(problem, x, null, null, null, null, null, null);
		} finally {
			solver.FreeIpoptProblem(problem);
			callbacks = null;
		}
	}

	/** The solution x of the last solve. */
	public double[] getState() {
		return x;
	}

	/** Each solve frees its solver problem itself, so nothing is left to release here. */
	public void dispose() {
	}

	private interface SparseEval {
		boolean eval(int[] iRow, int[] jCol, double[] values);
	}

	private static double[] array(Pointer p, int size) {
		return p == null ? null : p.getDoubleArray(0, size);
	}

	/** Asks for the structure when values is NULL, and for the values otherwise. */
	private static int sparse(Pointer pRow, Pointer pCol, Pointer pValues, int ne,
			SparseEval eval) {
		boolean ok;
		if (pValues == null) {
			int[] iRow = new int[ne], jCol = new int[ne];
			ok = eval.eval(iRow, jCol, null);
			pRow.write(0, iRow, 0, ne);
			pCol.write(0, jCol, 0, ne);
		} else {
			double[] values = new double[ne];
			ok = eval.eval(null, null, values);
			pValues.write(0, values, 0, ne);
		}
		return ok ? 1 : 0;
	}
}
