#!/usr/bin/env bash
# make-inputs.sh DIR [FIRST_YEAR LAST_YEAR]: writes into DIR every input that the model's starts
# read (utility/, RRCA/, inputpar.txt), generated for the 46 agents of ReadInfo.agentIndex on the
# 165 x 326 model grid, for the years FIRST_YEAR to LAST_YEAR (1993 to 2006 by default); loads the
# rows that the database jobs read, and packs the Hadoop jobs' archives into /home/*/project/.
# The basin: agent j (its place in agentIndex) farms the 20 x 24 block of cells at rows
# 41 + 20*(j/12), columns 21 + 24*(j%12); its one weighted cell is the block's centre.
set -eu
dir=$1 ys=${2:-1993} ye=${3:-2006}
here=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$dir" && cd "$dir"
mkdir -p utility RRCA/RRCA
tmp=$(mktemp -d) && trap 'rm -rf "$tmp"' EXIT

# agent table: j agent state stateID firstRow firstCol centreRow centreCol
awk 'BEGIN {
  n = split("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33 35 36 37 38 39 40 42 43 44 45 46 47 48", a, " ")
  split("7 8 9 18 19 36 40 48", co, " "); for (i in co) st[co[i]] = "co 8"
  split("28 29 30 31 32 33 35 37 38 39 42 43 44 45 46 47", ks, " "); for (i in ks) st[ks[i]] = "ks 20"
  for (j = 0; j < n; j++) {
    r = 41 + 20 * int(j / 12); c = 21 + 24 * (j % 12)
    print j, a[j + 1], (a[j + 1] in st) ? st[a[j + 1]] : "ne 31", r, c, r + 9, c + 11
  }
}' > "$tmp/agents"

# per agent, the numbers shared by the files below
grid() { # grid FILE AWK-EXPRESSION-OF(r, c, j): the 165 x 326 grid, a row a line; j is the cell's agent or -1
  awk -v ys="$ys" -v year="${year:-$ys}" -v st="${st:-}" -v m="${m:-0}" '
    NR == FNR { for (r = $5; r < $5 + 20; r++) for (c = $6; c < $6 + 24; c++) { own[r, c] = $1; state[r, c] = $3 } next }
    END {
      for (r = 1; r <= 165; r++) { line = ""
        for (c = 1; c <= 326; c++) { j = ((r, c) in own) ? own[r, c] : -1; s = ((r, c) in own) ? state[r, c] : ""
          v = '"$2"'; line = line (c > 1 ? " " : "") v }
        print line }
    }' "$tmp/agents" /dev/null > "$1"
}
surface='3900 - 6.5 * c + 2 * (r - 83)'
heads="($surface) - (90 + 40 * sin(r / 9) + 30 * cos(c / 13))"
irrigated='(j < 0 || (r * 7 + c * 3) % 10 < 3) ? 0 : 100 + (r * 13 + c * 29 + year) % 300'

(cd utility
printf 'ys,ye,opt,setv,cali,scenario,opr\n%s,%s,true,true,false,11,hpc\n' "$ys" "$ye" > inputinfo
awk 'BEGIN { print "row,col" } $2 ~ /^(20|21|24|26|27|7|30|45)$/ { print $7 "," $8 } END { print "63,217" }' "$tmp/agents" > obs_pt
awk 'BEGIN { print "     Row       Col     Agent      Weight" } { printf "%8d %9d %9d %11.4f\n", $7, $8, $2, 1 }' "$tmp/agents" > weight.cof
awk 'BEGIN { print "row\tcol  agentID\tcID   cells" }
  { for (r = $5; r < $5 + 20; r++) for (c = $6; c < $6 + 24; c++) print r "\t" c "\t" $2 "\t" $4 * 1000 + $1 "\t" 480 }' "$tmp/agents" > agent_county_cells.txt
awk '{ printf "%d %.3f %.3f %.3f %.3f\n", $2, 150 + $1 % 30, 90 + $1 % 20, 45 + $1 % 25, 40 + $1 % 15 }' "$tmp/agents" |
  sed '1i\     agent     corn       sorghum      wheat      soybean' > ym.pro
awk 'BEGIN { print "agent depth" } { print $2, 12 + $1 % 7 }' "$tmp/agents" > waterpermit.txt
awk '{ printf "%d,%d,%.4f,%.4f,%.4f,%.4f,%.4f\n", 1000 + $1, $2, 1 + $1 % 5, 40 + $1 % 110, 5 + $1 % 10, 10 + $1 % 40, 0.5 + ($1 % 5) / 2 }' "$tmp/agents" > parameter1993.txt
grid elevation.surf "$surface"
grid "$ys.init" "$heads"
{ printf 'TS%12d%12s%12d%16s%12d\n' 1 SP 1 Layer 1; tr ' ' '\n' < "$ys.init" | awk '{ printf "%s%s", $1, NR % 5 ? " " : "\n" }'; } > waterhead.txt
echo "comb.str: stream cells, kept as they are by the mf2k stand-in" > comb.str
: > wat_pt.csv
for year in $(seq "$ys" "$ye"); do
  mkdir -p "$year/ppt" "$year/co" "$year/ks" "$year/ne"
  awk -v y="$year" '{ w = 8 + (($1 * 7 + y) % 9); printf "%d\t%d\t%.2f\n", y, $2, w }' "$tmp/agents" >> wat_pt.csv
  awk -v y="$year" '{ printf "%s%.2f", (NR > 1) ? " " : "", 15 + ($1 * 5 + y * 3) % 12 + 0.37 }
    END { print "" }' "$tmp/agents" > "$year/a$year.pcp"
  awk -v y="$year" '{ print $2, 880 + ($1 * 11 + y) % 190 }' "$tmp/agents" > "$year/agentPET_$year.evt"
  awk -v y="$year" '{ f = 1 + (($1 + y) % 5) / 10
    corn = 8000 * f + 300 * $1; sorg = 3000 * f + 50 * $1; wheat = 12000 * f + 200 * $1; soy = 2000 * f + 90 * $1
    printf "%d %.1f %.1f %d %.1f %.1f %.1f %.1f %.1f %.1f %.1f %.1f\n", $2, corn + sorg + wheat + soy, 0, 4,
      corn, sorg, wheat, soy, 0.6 * corn, 0.2 * sorg, ($3 == "co") ? 0 : 0.1 * wheat, 0.4 * soy }' "$tmp/agents" > "$year/agentCropsTotIrr$year.txt"
  awk -v y="$year" '{ printf "%d %.1f %.1f %.1f %.1f %.3f %.3f %.3f %.3f\n", $2, 620, 580, 450, 540,
    0.55 + ($1 % 5) / 50, 0.5 + ($1 % 7) / 50, 0.6 + ($1 % 3) / 50, 0.52 + ($1 % 4) / 50 }' "$tmp/agents" > "$year/et_ym_yd_ratio_$year.evt"
  awk '{ printf "%d %d %d", $7, $8, $2; for (m = 1; m <= 12; m++) printf " %.1f", (m >= 5 && m <= 9) ? 90 + 10 * m : 20; print "" }' "$tmp/agents" > "$year/monET$year.evt"
  grid "$year/ppt/$year.irr" "$irrigated"
  grid "$year/ppt/$year.ppt" '(j < 0) ? 0 : 15 + (j * 5 + year * 3) % 12'
  echo "year $year" > "$year/rrpp.par"
  cp "$here/stubs/rrpp" "$year/rrpp" && chmod +x "$year/rrpp"
  for st in co ks ne; do
    mkdir -p "93_06/$year/$st"
    grid "93_06/$year/$st/$year.agw" "(s != st) ? 0 : $irrigated"
    for m in 5 6 7 8 9 10; do
      mm=$(printf %02d $m)
      grid "93_06/$year/$st/$year.$mm.pmp" "(s != st) ? 0 : ($irrigated) * substr(\"0.05 0.25 0.40 0.35 0.15 0.02\", 5 * m - 24, 4)"
      grid "93_06/$year/$st/$year.$mm.rcg" "(s != st) ? 0 : 1 + 0.2 * ($irrigated) * substr(\"0.05 0.25 0.40 0.35 0.15 0.02\", 5 * m - 24, 4)"
    done
  done
done
printf 'dbHost=localhost\ndbPort=3306\nschemaName=rrb\nuserName=rrb\npassword=rrb\n' > databaseInfo.properties
)

cp "$here/stubs/mf2k" RRCA/RRCA/mf2k && chmod +x RRCA/RRCA/mf2k
echo "comb.bas comb.dis comb.evt comb.wel comb.rch comb.str $ys.init waterhead.txt" > RRCA/RRCA/Comb.nam
for year in $(seq "$ys" "$ye"); do
  mkdir -p "RRCA/RRCA/$year"
  for f in bas dis evt; do echo "comb.$f of $year" > "RRCA/RRCA/$year/comb.$f"; done
done
awk 'BEGIN { for (n = 1; n <= 10000; n++) printf "%d,%.4f,%.4f,%.4f,%.4f,%.4f\n", n,
  1 + (n * 7 % 400) / 100, 40 + n * 13 % 110, 5 + (n * 3 % 1000) / 100, 10 + n * 11 % 40, 0.5 + (n * 17 % 200) / 100 }' > inputpar.txt

# the rows that the example's database runs read, in the database of utility/databaseInfo.properties
{ echo "DROP TABLE IF EXISTS actwateruse; DELETE FROM web_jobs WHERE id IN (1, 115);"
  echo "DELETE FROM actgwusearea; DELETE FROM streamlevel; DELETE FROM weight;"
  echo "DELETE FROM bayespara; DELETE FROM cropinfo; DELETE FROM wateruseandprofit; DELETE FROM waterlevel;"
  echo "INSERT INTO web_jobs VALUES (115, 'Submitted', 'Colorado,Kansas,Nebraska', 2.5, 60, 8, 20, 1.5),"
  echo " (1, 'Submitted', 'Kansas,Nebraska', 3, 90, 10, 30, 1.25);"
  awk -F'\t' '{ printf "INSERT INTO actgwusearea (agent, year, water_depth) VALUES (%d, %d, %s);\n", $2, $1, $3 }' utility/wat_pt.csv
  awk '{ printf "INSERT INTO weight (agent, row, col, weight) VALUES (%d, %d, %d, 1);\n", $2, $7, $8 }' "$tmp/agents"
  awk -v ys="$ys" -v ye="$ye" 'BEGIN { split("80 127 70 176 63 202 79 291 86 200", g, " ")
    for (i = 1; i < 10; i += 2) for (y = ys; y <= ye; y++) for (t = 1; t <= 24; t++) {
      r = g[i]; c = g[i + 1]; level = '"$surface"' - 12 + 3 * sin(t * 3.14159 / 12)
      printf "INSERT INTO streamlevel VALUES (%d, %d, %d, %d, %.3f, %.3f);\n", y, t, r, c, level, level + 0.5 } }'
} > "$tmp/rows.sql"
. ./utility/databaseInfo.properties
MYSQL_PWD=$password mysql -h "$dbHost" -P "$dbPort" -u "$userName" "$schemaName" < "$tmp/rows.sql" ||
  echo "make-inputs: the database rows were not loaded (see the README's MariaDB section)" >&2

# the archives and files that the Hadoop jobs take from the absolute paths their code names
mkdir -p "$tmp/libs/libs"
tar -czf "$tmp/utility.tgz" utility && tar -czf "$tmp/RRCA.tgz" RRCA && tar -czf "$tmp/libs.cluster.tgz" -C "$tmp/libs" libs
{ mkdir -p /home/jdoe/project /home/jobuser/project /home/user1/project/data &&
  cp "$tmp/libs.cluster.tgz" inputpar.txt /home/jdoe/project/ &&
  cp "$tmp/libs.cluster.tgz" "$tmp/RRCA.tgz" "$tmp/utility.tgz" inputpar.txt /home/jobuser/project/ &&
  cp "$tmp/utility.tgz" "$tmp/RRCA.tgz" /home/user1/project/; } ||
  echo "make-inputs: the Hadoop jobs' files were not put under /home (that needs write access there)" >&2
echo "inputs for $ys-$ye written to $(pwd)"
