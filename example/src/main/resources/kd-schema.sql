create table if not exists t_ex_sale (fid bigint primary key, fnumber varchar(50), famount decimal(18,2));
merge into t_ex_sale key (fid) values (1, 'S-1', 12.50), (2, 'S-2', 30.00), (3, 'S-12', 8.25);
