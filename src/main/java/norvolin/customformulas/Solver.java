/*
 * Solves a square linear system given as an augmented matrix by inverting the coefficient matrix
 * and multiplying the inverse by the constants. gaussian eliminates the matrix in place and
 * records the pivot order in index, and invert reads every row through that index.
 */
package norvolin.customformulas;

public class Solver 
    {
		/**
		 * Each of c's xcount rows holds xcount coefficients followed by the constant, so c =
		 * {{2,1,5},{1,3,10}} (2x+y=5, x+3y=10) returns {1,3}. The copy matters because invert
		 * overwrites its argument.
		 */
		public static double[] solve(int xcount,double[][] c) {
			double doC[][] = new double[xcount][xcount];
			double k[][] = new double[xcount][1];
			for (int i=0;i<xcount;i++) {
				for (int j=0;j<xcount;j++) {
					doC[i][j] = c[i][j];
				}
				k[i][0] = c[i][xcount];
			}
			double inv[][] = invert(doC);
			double dRet[][] = new double[xcount][1];
			for (int i=0;i<xcount;i++) {
				for (int j=0;j<xcount;j++) {
					dRet[i][0]+=inv[i][j]*k[j][0];
				}
			}
			double rv[] = new double[xcount];
			for (int i=0;i<xcount;i++) {
				rv[i] = dRet[i][0];
			}
			return rv;
		}

        public static double[][] invert( double a[][] ) 
        {
          int n = a.length;
          double x[][] = new double[n][n];
          double b[][] = new double[n][n];
          int index[] = new int[n];
          for (int i=0; i<n; ++i) 
            b[i][i] = 1;

          // Afterwards a holds the upper triangle, and each row's multipliers are stored below the
          // diagonal.
          gaussian(a, index);

          // Forward pass: applies those multipliers to the identity, in pivot order.
          for (int i=0; i<n-1; ++i)
            for (int j=i+1; j<n; ++j)
              for (int k=0; k<n; ++k)
                b[index[j]][k]
                                    -= a[index[j]][i]*b[index[i]][k];

          // Back substitution runs for each column of the inverse, last row first. A zero pivot
          // yields Infinity or NaN rather than an exception.
          for (int i=0; i<n; ++i) 
          {
            x[n-1][i] = b[index[n-1]][i]/a[index[n-1]][n-1];
            for (int j=n-2; j>=0; --j) 
            {
              x[j][i] = b[index[j]][i];
              for (int k=j+1; k<n; ++k) 
              {
                x[j][i] -= a[index[j]][k]*x[k][i];
              }
              x[j][i] /= a[index[j]][j];
            }
          }
          return x;
        }


        public static void gaussian(double a[][], int index[]) 
          {
          int n = index.length;
          double c[] = new double[n];

          for (int i=0; i<n; ++i) 
            index[i] = i;

          // Each row's largest absolute entry scales its pivot candidates, so rows compete by
          // relative size.
          for (int i=0; i<n; ++i) 
          {
            double c1 = 0;
            for (int j=0; j<n; ++j) 
            {
              double c0 = Math.abs(a[i][j]);
              if (c0 > c1) c1 = c0;
            }
            c[i] = c1;
          }

          int k = 0;
          for (int j=0; j<n-1; ++j) 
          {
            double pi1 = 0;
            for (int i=j; i<n; ++i) 
            {
              double pi0 = Math.abs(a[index[i]][j]);
              pi0 /= c[index[i]];
              if (pi0 > pi1) 
              {
                pi1 = pi0;
                k = i;
              }
            }

            // Rows swap only in index, and a is never reordered.
            int itmp = index[j];
            index[j] = index[k];
            index[k] = itmp;
            for (int i=j+1; i<n; ++i) 
            {
              double pj = a[index[i]][j]/a[index[j]][j];

              a[index[i]][j] = pj;

              for (int l=j+1; l<n; ++l)
                a[index[i]][l] -= pj*a[index[j]][l];
            }
          }
        }
    }
