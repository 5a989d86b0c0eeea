-- Tables of the database rrb that the model's SQL reads and writes (MariaDB / MySQL).
-- Load with: mysql rrb < src/main/resources/schema.sql

CREATE TABLE IF NOT EXISTS web_jobs (
  id INT PRIMARY KEY,
  status VARCHAR(32),
  state VARCHAR(255),
  kappa_price DOUBLE,
  nu_price DOUBLE,
  kappa_prec DOUBLE,
  nu_prec DOUBLE,
  lambda DOUBLE
);

CREATE TABLE IF NOT EXISTS actgwusearea (
  agent INT,
  year INT,
  water_depth DOUBLE
);

CREATE TABLE IF NOT EXISTS bayespara (
  scenario INT,
  year INT,
  agent INT,
  agenttype VARCHAR(32),
  lambda DOUBLE,
  meanprecipitation DOUBLE,
  stdprecipitation DOUBLE,
  expcornprice DOUBLE,
  varcornprice DOUBLE,
  expsorghumprice DOUBLE,
  varsorghumprice DOUBLE,
  expwheatprice DOUBLE,
  varwheatprice DOUBLE,
  expsoybeanprice DOUBLE,
  varsoybeanprice DOUBLE
);

CREATE TABLE IF NOT EXISTS cropinfo (
  scenario INT,
  year INT,
  opt VARCHAR(8),
  agent INT,
  agenttype VARCHAR(32),
  lambda DOUBLE,
  er_corn DOUBLE, er_sorghum DOUBLE, er_wheat DOUBLE, er_soybean DOUBLE,
  exp_water_corn DOUBLE, exp_water_sorghum DOUBLE, exp_water_wheat DOUBLE, exp_water_soybean DOUBLE,
  ir_cy_corn DOUBLE, ir_cy_sorghum DOUBLE, ir_cy_wheat DOUBLE, ir_cy_soybean DOUBLE,
  d_cy_corn DOUBLE, d_cy_sorghum DOUBLE, d_cy_wheat DOUBLE, d_cy_soybean DOUBLE,
  water_corn DOUBLE, water_sorghum DOUBLE, water_wheat DOUBLE, water_soybean DOUBLE,
  irri_corn DOUBLE, irri_sorghum DOUBLE, irri_wheat DOUBLE, irri_soybean DOUBLE,
  dry_corn DOUBLE, dry_sorghum DOUBLE, dry_wheat DOUBLE, dry_soybean DOUBLE
);

CREATE TABLE IF NOT EXISTS wateruseandprofit (
  scenario INT,
  agent INT,
  year INT,
  wateruse DOUBLE,
  corn DOUBLE,
  sorghum DOUBLE,
  wheat DOUBLE,
  soybean DOUBLE,
  profit DOUBLE,
  wateruse_opt DOUBLE,
  profit_opt DOUBLE
);

CREATE TABLE IF NOT EXISTS waterlevel (
  scenario INT,
  year INT,
  timestep INT,
  row INT,
  col INT,
  water_level DOUBLE,
  water_level_opt DOUBLE
);

CREATE TABLE IF NOT EXISTS streamlevel (
  year INT,
  timestep INT,
  row INT,
  col INT,
  water_level DOUBLE,
  water_level_opt DOUBLE
);

CREATE TABLE IF NOT EXISTS weight (
  agent INT,
  row INT,
  col INT,
  weight DOUBLE
);
