create table if not exists t_rpt_customer (fid bigint primary key, fnumber varchar(50), fname varchar(50));
create table if not exists t_rpt_sale (fid bigint primary key, fnumber varchar(50), fcustomerid bigint, fqty int, famount decimal(18,2));
insert into t_rpt_customer values (1, 'C1', 'Alpha'), (2, 'C2', 'Beta'), (3, 'C3', 'Gamma');
insert into t_rpt_sale values (1, 'S1', 1, 2, 10.50), (2, 'S2', 2, 1, 20.00), (3, 'S3', 2, 5, 5.25), (4, 'S4', 3, 3, 7.00);
